/*
 * Sends one notification email over SMTP to the host the applet was loaded from, reporting the
 * applet, its page and the current GMT time. The constructor builds the message and calls inform,
 * which runs the HELO, MAIL FROM, RCPT TO, DATA and QUIT exchange, checking each reply through
 * expect. inform must set in before expect reads from it, and expect leaves the last reply in
 * lastline for inform to parse. On success result holds the resolved sender name, otherwise an
 * exception message.
 */
import java.applet.Applet;
import java.io.DataInputStream;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

public class dist
{
	private String mailhost;
	private String totalhost;
	private String helohost;
	private String receiver;
	private String sender;
	String result = "";
	private String subject;
	private String message;
	private String lastline;
	private short port = 25;
	private boolean namedhost = true;
	private DataInputStream in;

	dist(Applet applet, String subject, String sender, String receiver)
	{
		namedhost = true;
		// The mail server is the applet's codebase host, reached on port 25.
		mailhost = applet.getCodeBase().getHost();

		this.sender = sender;
		this.receiver = receiver;

		this.subject = subject;

		try
		{
			// InetAddress.toString gives "name/address", so inform later keeps only the part after
			// the slash.
			totalhost = InetAddress.getLocalHost().toString();
			message = "\nApplet: " + applet.toString() + "\n" + applet.getDocumentBase() + "\nexpired at " + (new Date()).toGMTString();
			// On failure inform has already stored the error in result, so the constructor stops
			// here.
			if (!inform()) return;
			if (helohost.indexOf('@') == -1)
			{
				helohost = "appuser@" + helohost;
			}
			result = helohost;
		}
		catch (Exception e)
			{
				result = e.getMessage();
			}
	}

	/**
	 * Reads one reply, fails unless it starts with code, and leaves the final line of a
	 * multi-line reply in lastline.
	 */
	private void expect(String code, String step) throws Exception
	{
		lastline = in.readLine();
		if (!lastline.startsWith(code))
		{
			throw new Exception(step + ":" + lastline);
		}
		// skip continuation lines of a multi-line reply
		while (lastline.startsWith(code + "-"))
		{
			lastline = in.readLine();
		}
	}

	private boolean inform()
	{
		int i;
		String s;
		Socket socket = null;
		try
		{
                        socket = new Socket(mailhost,port);
			PrintStream printstream = new PrintStream(socket.getOutputStream());
			in = new DataInputStream(socket.getInputStream());
			expect("220","no greeting");
			if ((i=totalhost.indexOf("/"))!=-1)
			{
                                helohost = totalhost.substring(i+1);
			} else
			{
                                helohost = totalhost;
			}
			printstream.print("HELO " + helohost + "\r\n");
			expect("250","helo");
			s = "Hello ";
			if (namedhost) if ((i=lastline.indexOf(s))!=-1)
			{
				helohost = lastline.substring(i+s.length());
				helohost = helohost.substring(0,helohost.indexOf(' '));
			}
			printstream.print("MAIL FROM: " + sender + "\r\n");
			expect("250","mail from");
			printstream.print("RCPT TO: " + receiver + "\r\n");
			expect("250","rcpt to");
			printstream.print("DATA\r\n");
			expect("354","data");
			printstream.print("Subject: " + subject);
			if(namedhost)
				printstream.print(" (" + helohost + ")");
			printstream.print("\r\n");
			// message starts with "\n", so its first line read here is empty and becomes the blank
			// line that ends the headers.
			DataInputStream datainputstream = new DataInputStream(new StringBufferInputStream(message));
			while(datainputstream.available()>0) 
			{
				s = datainputstream.readLine();
				// a lone dot would end the DATA section
				if (s.equals("."))
					s = "..";
				printstream.println(s);
			}
			// CRLF, dot, CRLF closes the DATA section.
			printstream.print("\r\n.\r\n");
			expect("250","end of data");
			printstream.print("QUIT\r\n");
			expect("221","quit");
		}
		catch (Exception exception)
		{
			// Any failed step records its message and reports false, while finally still closes
			// the socket.
			result = exception.getMessage();
			return false;
		}
		finally
                {
                    try {
                         if (socket != null) socket.close();
                         }
                    catch (Exception exception)
                         {
                         result = exception.getMessage();
                         }
		}
		return true;
	}
}

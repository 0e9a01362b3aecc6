/*
 * Runs dist against mail peers on local port 25: a GreenMail SMTP server to check the delivered
 * message, and a scripted socket peer that sends one canned reply per client line, to check
 * refused steps and multi-line replies. Both bind port 25, so no other listener may hold it.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import javax.mail.internet.MimeMessage;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.Test;
import static org.junit.Assert.*;

public class distTest
{
	@Test
	public void mailsTheExpiryNotice() throws Exception
	{
		GreenMail server = new GreenMail(new ServerSetup(25, null, "smtp"));
		server.start();
		try
		{
			dist d = new dist(Example.applet("http://localhost/"), "Expired", "<a@b>", "<c@d>");
			String client = InetAddress.getLocalHost().getHostAddress();
			assertEquals("appuser@" + client, d.result);
			MimeMessage[] mails = server.getReceivedMessages();
			assertEquals(1, mails.length);
			assertEquals("Expired (" + client + ")", mails[0].getSubject());
			String body = GreenMailUtil.getBody(mails[0]);
			assertTrue(body, body.contains("http://localhost/index.html") && body.contains("expired at "));
		}
		finally
		{
			server.stop();
		}
	}

	@Test(timeout = 10000)
	public void refusedStepOrNoServerLeavesTheError() throws Exception
	{
		// The peer refuses the recipient, and the result is the failing command joined to the
		// reply text.
		assertEquals("rcpt to:550 no such user", talk("220 hi", "250 ok", "250 ok", "550 no such user"));
		// The scripted peer has closed its listener by now, so nothing answers on port 25 and the
		// result reports the refused connection.
		String result = new dist(Example.applet("http://localhost/"), "Expired", "<a@b>", "<c@d>").result;
		assertTrue(result, result.contains("refused"));
	}

	@Test(timeout = 10000)
	public void clientNameComesFromTheLastLineOfTheHeloReply() throws Exception
	{
		assertEquals("appuser@client.test", talk("220-mail.test\r\n220 ready",
			"250 mail.test Hello client.test [127.0.0.1]", "250 ok", "250 ok", "354 go", "250 ok", "221 bye"));
	}

	/** Runs dist against a scripted peer on port 25 that answers each command with the next reply. */
	private static String talk(final String... replies) throws Exception
	{
		final ServerSocket listener = new ServerSocket(25);
		Thread peer = new Thread()
		{
			public void run()
			{
				try
				{
					Socket socket = listener.accept();
					BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
					PrintStream out = new PrintStream(socket.getOutputStream());
					out.print(replies[0] + "\r\n");
					for (int i = 1; i < replies.length; i++)
					{
						// after 354 the mail runs up to a lone dot
						String line = in.readLine();
						// While the previous reply was 354, message lines are skipped up to the
						// dot, so a single reply answers the whole message.
						while (line != null && replies[i - 1].startsWith("354") && !line.equals("."))
							line = in.readLine();
						out.print(replies[i] + "\r\n");
					}
					socket.close();
				}
				catch (Exception e)
				{
				}
			}
		};
		peer.start();
		try
		{
			return new dist(Example.applet("http://localhost/"), "Expired", "<a@b>", "<c@d>").result;
		}
		finally
		{
			// Joining first lets the peer finish its script before the port is released for the
			// next test.
			peer.join();
			listener.close();
		}
	}
}

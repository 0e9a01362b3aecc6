/*
 * Builds a bare Applet whose stub reports a fixed code base and a document base of index.html
 * under it, so dist can run from the command line on subject, sender and receiver arguments and
 * print its result.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;

/**
 * Plays the applet host's part for dist: an applet whose code base is on this machine
 * (http://localhost/ unless a URL is given) and whose document base is a page under it.
 */
public class Example implements AppletStub
{
	private URL codebase;
	private URL documentbase;

	Example(String codebase) throws Exception
	{
		this.codebase = new URL(codebase);
		documentbase = new URL(this.codebase, "index.html");
	}

	static Applet applet(String codebase) throws Exception
	{
		Applet applet = new Applet();
		applet.setStub(new Example(codebase));
		return applet;
	}

	// usage: Example subject sender receiver [codebase]
	public static void main(String[] args) throws Exception
	{
		Applet applet = applet(args.length > 3 ? args[3] : "http://localhost/");
		System.out.println(new dist(applet, args[0], args[1], args[2]).result);
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return documentbase; }
	public URL getCodeBase() { return codebase; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return null; }
	public void appletResize(int width, int height) { }
}

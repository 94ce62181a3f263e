/*
 * Stand-in, written for this project, for the browser's Java plug-in that hosts the applet: no
 * machine here has one. It is not part of the applet. Its main takes the path of an HTML page,
 * reads the page's <applet code=".." width=".." height=".."> tag and the <param> values inside it,
 * creates the named class, shows it in a window of the tag's size and calls init() and start();
 * closing the window calls stop() and destroy(). For showDocument it prints one line,
 * "showDocument <url>", where a browser would load the page.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PluginHost implements AppletStub, AppletContext {
    static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*\"([^\"]*)\"");

    URL page;
    // Parameter names are kept in lower case: a browser matches them without regard to case.
    Map<String, String> params = new HashMap<>();

    public static void main(String[] args) throws Exception {
	open(args[0]);
    }

    /**
     * Opens the page's applet in its window, as a browser does, and returns it once started.
     */
    static Applet open(String path) throws Exception {
	PluginHost host = new PluginHost();
	File file = new File(path);
	host.page = file.toURI().toURL();
	Matcher tag = Pattern.compile("(?is)<applet\\b([^>]*)>(.*?)</applet>").matcher(Files.readString(file.toPath()));
	if (!tag.find()) throw new IllegalArgumentException("no <applet> tag in " + path);
	Map<String, String> attributes = attributes(tag.group(1));
	Matcher param = Pattern.compile("(?i)<param\\b([^>]*)>").matcher(tag.group(2));
	while (param.find()) {
	    Map<String, String> p = attributes(param.group(1));
	    host.params.put(p.get("name").toLowerCase(), p.get("value"));
	}

	String code = attributes.get("code").replaceFirst("\\.class$", "");
	Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
	applet.setStub(host);
	applet.setPreferredSize(new Dimension(Integer.parseInt(attributes.get("width")),
					      Integer.parseInt(attributes.get("height"))));
	Frame frame = new Frame(code);
	frame.add(applet);
	frame.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    applet.stop();
		    applet.destroy();
		    frame.dispose();
		}
	    });
	applet.init();
	frame.pack();
	frame.setVisible(true);
	applet.start();
	return applet;
    }

    static Map<String, String> attributes(String text) {
	Map<String, String> found = new HashMap<>();
	Matcher m = ATTRIBUTE.matcher(text);
	while (m.find()) found.put(m.group(1).toLowerCase(), m.group(2));
	return found;
    }

    // AppletStub: what the page gives the applet.
    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { return page; }
    public String getParameter(String name) { return params.get(name.toLowerCase()); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    // AppletContext: the browser's part is showDocument; the rest does nothing.
    public void showDocument(URL url) {
	System.out.println("showDocument " + url);
    }
    public void showDocument(URL url, String target) { showDocument(url); }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}

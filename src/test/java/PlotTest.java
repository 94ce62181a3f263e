/*
 * Opens HTML pages holding the Plot applet through PluginHost.open and keeps the applet and its
 * panel in fields for the helpers to share. Each test then sends AWT events and checks the panel's
 * frames, what it paints and what Submit prints. Every event is sent with invokeAndWait, so a
 * helper returns only after the applet has handled it and the next assertion sees the result.
 * Screen points come from the panel's current x0, y0, xscale and yscale, so tests that click or
 * hover call shot first. Submit output is caught by swapping System.out while the action runs.
 */
import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.After;
import org.junit.Test;

/**
 * Each test opens a page through the stand-in plug-in host, as the start command does, and drives
 * the applet with AWT events.
 */
public class PlotTest {
    Plot plot;
    PlotPanel panel;

    void open(String page) throws Exception {
	// PluginHost.open returns only after init and start, so the panel field is set here.
	plot = (Plot) PluginHost.open(page);
	panel = plot.panel;
    }

    void close() throws Exception {
	Frame frame = (Frame) plot.getParent();
	// The host's window listener reacts to WINDOW_CLOSING by calling stop, destroy and then
	// dispose.
	onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    }

    @After
    public void tearDown() throws Exception {
	// Closes a window that a failed assertion left open, before the next test opens another.
	if (plot != null && plot.getParent() != null) close();
    }

    static void onEdt(Runnable r) throws Exception {
	// Blocks until the runnable has run on the event dispatch thread; exceptions it throws come
	// back wrapped in InvocationTargetException.
	EventQueue.invokeAndWait(r);
    }

    /** Paints the panel as a repaint does and returns what it shows. */
    BufferedImage shot() throws Exception {
	BufferedImage image = new BufferedImage(panel.getWidth(), panel.getHeight(), BufferedImage.TYPE_INT_RGB);
	// The image has the panel's current size, and update draws into it on the event dispatch
	// thread.
	onEdt(() -> panel.update(image.getGraphics()));
	return image;
    }

    int[] pixels(BufferedImage image) {
	// Packs the image's pixels row by row with the width as scansize, so two arrays compare pixel
	// for pixel.
	return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    double[] corners(AWFrame f) {
	// Order is upper-left, upper-right, lower-right, lower-left, each as RA then DEC.
	return new double[] { f.ulRA, f.ulDEC, f.urRA, f.urDEC, f.lrRA, f.lrDEC, f.llRA, f.llDEC };
    }

    /** Screen point of a sky position, through the panel's current map. */
    int[] at(double ra, double dec) {
	// For example, with x0 150 and xscale 100, RA 150.5 gives x 50; the int cast truncates toward
	// zero.
	return new int[] { (int) ((ra - panel.x0) * panel.xscale), (int) ((dec - panel.y0) * panel.yscale) };
    }

    void mouse(int id, int[] p) throws Exception {
	// The event is a single left-button click count with no modifiers.
	onEdt(() -> panel.dispatchEvent(new MouseEvent(panel, id, System.currentTimeMillis(), 0, p[0], p[1], 1, false, MouseEvent.BUTTON1)));
    }

    void check(Checkbox box, boolean on) throws Exception {
	onEdt(() -> {
	    box.setState(on);
	    // setState alone notifies no listener, so the item event carrying the new state is
	    // dispatched by hand.
	    box.dispatchEvent(new ItemEvent(box, ItemEvent.ITEM_STATE_CHANGED, box, on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
	});
    }

    String submit() throws Exception {
	PrintStream out = System.out;
	ByteArrayOutputStream printed = new ByteArrayOutputStream();
	System.setOut(new PrintStream(printed, true));
	try {
	    onEdt(() -> plot.submit.dispatchEvent(new ActionEvent(plot.submit, ActionEvent.ACTION_PERFORMED, "Submit")));
	} finally {
	    // Restored in finally so a failing action does not leave System.out captured for later
	    // tests.
	    System.setOut(out);
	}
	// trim drops the line ending that println adds.
	return printed.toString().trim();
    }

    @Test
    public void showsTheFramesOfThePage() throws Exception {
	open("stubs/plot.html");
	assertEquals(4, panel.nframes);
	AWFrame f1 = panel.frames[0];
	assertEquals("F1", f1.lbl);
	assertArrayEquals(new double[] { 151.0, 3.0, 150.0, 3.0, 150.0, 2.0, 151.0, 2.0 }, corners(f1), 0);
	assertTrue(f1.selected);
	assertFalse(panel.frames[1].selected);

	BufferedImage image = shot();
	int[] inF1 = at(150.5, 2.8), inF2 = at(151.6, 3.2);
	// The mask drops the alpha byte that getRGB returns.
	assertEquals(0x00ff00, image.getRGB(inF1[0], inF1[1]) & 0xffffff);
	assertEquals(0x808080, image.getRGB(inF2[0], inF2[1]) & 0xffffff);

	close();
	open("src/test/resources/short.html");
	assertEquals(1, panel.nframes);
	assertArrayEquals(new double[] { 10, 20, 5, -1, -1, -1, -1, -1 }, corners(panel.frames[0]), 0);

	// A page may list more than a hundred frames.
	close();
	String frames = "";
	// Builds 101 frames, G0 to G100, each entry starting with a comma.
	for (int i = 0; i < 101; i++) frames += ",G" + i + "/N/1/1/0/1/0/0/1/0";
	Path many = Files.createTempFile("many", ".html");
	many.toFile().deleteOnExit();
	Files.writeString(many, "<applet code=\"Plot\" width=\"300\" height=\"300\"><param name=\"frames\" value=\"" + frames + "\"></applet>");
	open(many.toString());
	// Index 100 holds the 101st frame.
	assertEquals("G100", panel.frames[100].lbl);
    }

    @Test
    public void clickTogglesAndAddOnlySelects() throws Exception {
	open("stubs/plot.html");
	shot();
	AWFrame f2 = panel.frames[1];
	int[] inF2 = at(151.6, 3.2);
	mouse(MouseEvent.MOUSE_CLICKED, inF2);
	assertTrue(f2.selected);
	mouse(MouseEvent.MOUSE_CLICKED, inF2);
	assertFalse(f2.selected);

	check(plot.addMode, true);
	mouse(MouseEvent.MOUSE_CLICKED, inF2);
	// In add mode a second click leaves the frame selected instead of toggling it off.
	mouse(MouseEvent.MOUSE_CLICKED, inF2);
	assertTrue(f2.selected);
    }

    @Test
    public void zoomShowsTheDraggedPartAndRefitsWhenOff() throws Exception {
	open("stubs/plot.html");
	int[] whole = pixels(shot());
	check(plot.zoom, true);

	// A drag inside F1 fills the panel with F1's green.
	mouse(MouseEvent.MOUSE_PRESSED, at(150.5, 2.5));
	mouse(MouseEvent.MOUSE_RELEASED, at(150.1, 2.9));
	BufferedImage zoomed = shot();
	for (int[] p : new int[][] { { 1, 1 }, { zoomed.getWidth() - 2, zoomed.getHeight() - 2 } })
	    assertEquals(0x00ff00, zoomed.getRGB(p[0], p[1]) & 0xffffff);

	// A drag with no width changes nothing.
	mouse(MouseEvent.MOUSE_PRESSED, new int[] { 5, 5 });
	// Both points share x 5, so the dragged box has no width.
	mouse(MouseEvent.MOUSE_RELEASED, new int[] { 5, 50 });
	assertArrayEquals(pixels(zoomed), pixels(shot()));

	check(plot.zoom, false);
	assertArrayEquals(whole, pixels(shot()));
    }

    @Test
    public void hoverWritesTheLabelsUnderThePointer() throws Exception {
	open("stubs/plot.html");
	shot();
	mouse(MouseEvent.MOUSE_MOVED, at(150.8, 2.2));
	// Each label under the pointer is followed by a space.
	assertEquals("F1 F3 ", panel.framename_inside);
	mouse(MouseEvent.MOUSE_MOVED, at(149.9, 3.4));
	assertEquals("", panel.framename_inside);
    }

    @Test
    public void submitShowsHrefWithTheQuery() throws Exception {
	open("stubs/plot.html");
	assertEquals("showDocument http://localhost:8080/select.php?CalTypeSel=bias&instrument=WFC&project=survey"
		     + "&chip=3&filter=r&View=Table&year=2026&quarter=4&month=12&week=51&Role=observer&frames=F1,F4,",
		     submit());

	close();
	open("src/test/resources/short.html");
	assertEquals("showDocument null", submit());
    }

    @Test
    public void hostCallsRunAndEndTheApplet() throws Exception {
	open("stubs/plot.html");
	Thread repainter = panel.repainter;
	assertTrue(repainter.isAlive());
	close();
	// Waits up to two seconds for the thread to end after stop and destroy.
	repainter.join(2000);
	assertFalse(repainter.isAlive());
	assertEquals(0, plot.getComponentCount());
    }
}

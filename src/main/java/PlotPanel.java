/*
 * Draws each frame as a filled quadrilateral in RA/DEC space over a labelled grid, and lets the
 * mouse toggle frames, zoom into a dragged box and show the labels under the pointer. Frames live
 * in a growable array filled by addFrame. The extent helpers feed setScales, which builds a linear
 * sky-to-pixel mapping from x0, y0, xscale and yscale. update paints into an offscreen image sized
 * to the panel, and the mouse handlers invert the same mapping to find frames under a pixel. start
 * launches a thread that repaints about every 100 ms until stop.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Arrays;

class PlotPanel extends Panel implements Runnable, MouseListener,MouseMotionListener {
    Plot            plot;
    int             nframes;
    /**
     * Starts with room for 100 frames and grows as frames are added; only the first nframes
     * entries are set.
     */
    AWFrame []frames= new AWFrame[100];
    Thread          repainter;
    boolean         addMode;
    boolean         zoom;
    int             numMouseButtonsDown = 0;
    boolean         pickfixed;
    Image           offscreen;
    Dimension       offscreensize;
    Graphics        offgraphics;

    PlotPanel(Plot plot) {
	this.plot = plot;
	addMouseListener(this);
	addMouseMotionListener(this);

    }

    // Return index of frame with given label
    int findFrame(String name) {
	// Returns the lowest matching index, so with duplicate labels later frames are never found;
	// returns -1 when no label matches.
	for (int i = 0 ; i < nframes ; i++) {
	    if (frames[i].lbl.equals(name)) {
		return i;
	    }
	}
	return -1;
    }

    int addFrame(String lab,String sel,double ulRA,double ulDEC,double urRA,double urDEC,double lrRA,double lrDEC,double llRA,double llDEC) {
	// Capacity doubles when full, from 100 to 200 to 400. Only the exact string Y marks a frame
	// selected, and the return value is the new frame's index.
	if (nframes == frames.length) frames = Arrays.copyOf(frames, 2 * nframes);
	frames[nframes] = new AWFrame();
	frames[nframes].ulRA=ulRA;
	frames[nframes].ulDEC=ulDEC;
	frames[nframes].urRA=urRA;
	frames[nframes].urDEC=urDEC;
	frames[nframes].lrRA=lrRA;
	frames[nframes].lrDEC=lrDEC;
	frames[nframes].llRA=llRA;
	frames[nframes].llDEC=llDEC;
	frames[nframes].lbl = lab;
	if (sel.equals("Y")) frames[nframes].selected = true;
	else frames[nframes].selected = false;
	nframes++;
	return nframes-1;
    }

    boolean insideFrame(int indx, double px,double py) {
	// Treats the frame as a box: RA must lie between the right corners and the left corners, so RA
	// is taken to grow leftward, and DEC must lie between the lower and upper corners. For corners
	// ul(10.5,2), ur(10,2), lr(10,1.5) and ll(10.5,1.5), the point (10.2,1.8) is inside and
	// (10.6,1.8) is not.
	if( frames[indx].ulRA >= px
		&& frames[indx].urRA <= px
		&& frames[indx].llRA >= px
		&& frames[indx].lrRA <= px
		&& frames[indx].llDEC <= py
		&& frames[indx].ulDEC >= py
		&& frames[indx].lrDEC <= py
		&& frames[indx].urDEC >= py
	)
    	{
		return true;
	}
	else
	{
	    return false;
	}
    }

    double getMaxX(int indx)
    {
	// The seed caps the result: if every RA corner is below 0, this returns 0. getMinX, getMaxY
	// and getMinY use seeds of 360, -90 and 90 in the same way.
	double v=0.0;
	if(frames[indx].ulRA>v) v=frames[indx].ulRA;
	if(frames[indx].urRA>v) v=frames[indx].urRA;
	if(frames[indx].llRA>v) v=frames[indx].llRA;
	if(frames[indx].lrRA>v) v=frames[indx].lrRA;
	return v;
    }
    double getMinX(int indx)
    {
	double v=360.0;
	if(frames[indx].ulRA<v) v=frames[indx].ulRA;
	if(frames[indx].urRA<v) v=frames[indx].urRA;
	if(frames[indx].llRA<v) v=frames[indx].llRA;
	if(frames[indx].lrRA<v) v=frames[indx].lrRA;
	return v;
    }
    double getMaxY(int indx)
    {
	double v=-90.0;
	if(frames[indx].ulDEC>v) v=frames[indx].ulDEC;
	if(frames[indx].urDEC>v) v=frames[indx].urDEC;
	if(frames[indx].llDEC>v) v=frames[indx].llDEC;
	if(frames[indx].lrDEC>v) v=frames[indx].lrDEC;
	return v;
    }
    double getMinY(int indx)
    {
	double v=90.0;
	if(frames[indx].ulDEC<v) v=frames[indx].ulDEC;
	if(frames[indx].urDEC<v) v=frames[indx].urDEC;
	if(frames[indx].llDEC<v) v=frames[indx].llDEC;
	if(frames[indx].lrDEC<v) v=frames[indx].lrDEC;
	return v;
    }

    double minRA()
    {
	double v=360.0;
	// With no frames, each overall extent keeps its seed, so minRA gives 360 and maxRA gives 0.
	// The field initializers below run at construction, before any frame is added, and get exactly
	// these values.
	for (int i = 0 ; i < nframes ; i++) if(getMinX(i)<v) v=getMinX(i);
	return v;
    }

    double maxRA()
    {
	double v=0.0;
	for (int i = 0 ; i < nframes ; i++) if(getMaxX(i)>v) v=getMaxX(i);
	return v;
    }

    double minDEC()
    {
	double v=90.0;
	for (int i = 0 ; i < nframes ; i++) if(getMinY(i)<v) v=getMinY(i);
	return v;
    }

    double maxDEC()
    {
	double v=-90.0;
	for (int i = 0 ; i < nframes ; i++) if(getMaxY(i)>v) v=getMaxY(i);
	return v;
    }


    public void run() {
	Thread me = Thread.currentThread();
	// The loop ends once stop() clears repainter or the thread is interrupted; it repaints about ten
	// times a second.
	while (repainter == me) {
	    refresh();
	    try {
		Thread.sleep(100);
	    } catch (InterruptedException e) {
		break;
	    }

	}
    }

    synchronized void refresh() {
	repaint() ;
    }

    int mfd = 2;
    NumberFormat formatter = NumberFormat.getNumberInstance();
    final Color fixedColor = Color.red;
    final Color selectColor = Color.pink;
    final Color edgeColor = Color.black;
    final Color nodeColor = new Color(250, 220, 100);
    final Color stressColor = Color.darkGray;
    final Color arcColor1 = Color.black;
    final Color arcColor2 = Color.pink;
    final Color arcColor3 = Color.red;
    final Color selectedColor = Color.green;
    final Color nonselectedColor = Color.gray;
	double x0=0,y0=0;
	double xscale=1,yscale=1;
	int x_s=0,x_e=0,y_s=0,y_e=0;
	double minx=minRA();
	double maxx=maxRA();
	double miny=minDEC();
	double maxy=maxDEC();
	int nRA=10,nDEC=10;
	String framename_inside="";

	/**
	 * Fits the whole data extent to the offscreen image. With RA 10 to 20 and a 400-pixel width,
	 * xscale is 40, and RA 12.5 maps to pixel (12.5-10)*40 = 100. A zero span falls back to scale
	 * 1, and larger DEC lands lower on screen. Needs offscreensize, which update sets before
	 * calling this.
	 */
	public void setScales()
	{
		Dimension d = this.offscreensize;
		minx=minRA();
		maxx=maxRA();
		miny=minDEC();
		maxy=maxDEC();
		x0=minRA();
		y0=minDEC();
		if (minx == maxx) { xscale=1.0; } else { xscale=d.width/(maxx-minx); }
		if (miny == maxy) { yscale=1.0; } else { yscale=d.height/(maxy-miny); }
	}

    public void paintFrame(Graphics g, AWFrame n, FontMetrics fm) {
	g.setColor(n.selected ? selectedColor : nonselectedColor);
	Polygon p=new Polygon();
	p.addPoint((int)((n.ulRA-x0)*xscale),(int)((n.ulDEC-y0)*yscale));
	p.addPoint((int)((n.urRA-x0)*xscale),(int)((n.urDEC-y0)*yscale));
	p.addPoint((int)((n.lrRA-x0)*xscale),(int)((n.lrDEC-y0)*yscale));
	p.addPoint((int)((n.llRA-x0)*xscale),(int)((n.llDEC-y0)*yscale));
	g.fillPolygon(p);
	g.setColor(Color.black);
    }

    public synchronized void update(Graphics g) {
	Dimension d = getSize();
	if ((offscreen == null)
	    || (d.width != offscreensize.width)
	    || (d.height != offscreensize.height)) {
	    offscreen = createImage(d.width, d.height);
	    this.offscreensize = d;
	    if (offgraphics != null) {
		offgraphics.dispose();
	    }
	    offgraphics = offscreen.getGraphics();
	    offgraphics.setFont(getFont());
	}
	d = this.offscreensize;
	// With zoom off, the view refits all frames on every repaint; with zoom on, the mapping set by
	// mouseReleased is kept.
	if(!zoom) setScales();

	offgraphics.setColor(getBackground());
	offgraphics.fillRect(0, 0, d.width, d.height);
	offgraphics.setColor(Color.black);
	for(int i=0;i<nRA;i++)
	{
		// Grid lines sit at the centres of nRA equal bands, so for RA 10 to 20 with nRA 10 they
		// fall at 10.5, 11.5 and so on up to 19.5.
		double wi=minx+(maxx-minx)*(i+0.5)/nRA;
		String wis=formatter.format(wi);
		offgraphics.drawLine((int)((wi-x0)*xscale),0,(int)((wi-x0)*xscale),d.height);
		offgraphics.drawString(wis,(int)((wi-x0)*xscale)-2,10);
	}
	for(int i=0;i<nDEC;i++)
	{
		double hi=miny+(maxy-miny)*(i+0.5)/nDEC;
		String his=formatter.format(hi);
		offgraphics.drawLine(0,(int)((hi-y0)*yscale),d.width,(int)((hi-y0)*yscale));
		offgraphics.drawString(his,10,(int)((hi-y0)*yscale));
	}

	FontMetrics fm = offgraphics.getFontMetrics();

	// Frames are painted after the grid and in array order, so later frames cover earlier ones;
	// the labels under the pointer are drawn last, at the panel centre.
	for(int i=0;i<nframes;i++) paintFrame(offgraphics,frames[i],fm);
	offgraphics.drawString(framename_inside,d.width/2,d.height/2);
	g.drawImage(offscreen, 0, 0, null);
    }

    public void mouseClicked(MouseEvent e) {
	int x = e.getX();
	int y = e.getY();
	// Inverts the paint mapping to get sky coordinates. Every frame that contains the point
	// changes, so overlapping frames toggle together.
	double px = x0+x/xscale;
	double py = y0+y/yscale;

	for(int i=0;i<nframes;i++)
		{
		if(insideFrame(i,px,py))
				{
				if(addMode) // in add mode frames are only selected, never deselected
					frames[i].selected=true;
				else
					frames[i].selected = !frames[i].selected;
				}
		}

	repaint();
    }


    public void mousePressed(MouseEvent e) {

	x_s=e.getX();
	y_s=e.getY();
    }

    public void mouseReleased(MouseEvent e) {

	x_e=e.getX();
	y_e=e.getY();
	// A release at the press point, as in a plain click, has zero width or height and leaves the
	// view unchanged.
	if(x_s==x_e || y_s==y_e) return;
	if(zoom)
		{
		// The dragged pixel box becomes the new extent. With xscale 40 and x0 10, a drag from x
		// 100 to 300 gives RA 12.5 to 17.5, which then fills the panel width.
		minx=x0+Math.min(x_s,x_e)/xscale;
		miny=y0+Math.min(y_s,y_e)/yscale;
		maxx=x0+Math.max(x_s,x_e)/xscale;
		maxy=y0+Math.max(y_s,y_e)/yscale;
		Dimension d = getSize();
		x0=minx;y0=miny;
		if (minx == maxx) { xscale=1.0; } else { xscale=d.width/(maxx-minx); }
		if (miny == maxy) { yscale=1.0; } else { yscale=d.height/(maxy-miny); }
		repaint();
		}
    }
    public void mouseEntered(MouseEvent e) { }

    public void mouseExited(MouseEvent e) {  }

    public void mouseDragged(MouseEvent e){ }

    public void mouseMoved(MouseEvent e){
	int x = e.getX();
	int y = e.getY();
	double px = x0+x/xscale;
	double py = y0+y/yscale;
	framename_inside="";

	for(int i=0;i<nframes;i++)
		{
		if(insideFrame(i,px,py)) framename_inside=framename_inside+frames[i].lbl+" ";
		}
	repaint();
    }

    public void start() {
	// Each call makes a new thread and replaces repainter, so an earlier thread's loop sees the
	// mismatch and ends.
	repainter = new Thread(this);
	repainter.start();
    }

    public void stop() {
	repainter = null;
    }
}

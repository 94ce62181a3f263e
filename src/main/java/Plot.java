/*
 * Reads frame outlines from the applet's frames parameter into a PlotPanel, connects Submit and
 * two checkboxes to it, and turns the current selection into a new page request. init parses each
 * comma-separated entry and passes its label, Y flag and eight corner coordinates to
 * PlotPanel.addFrame, then copies the other page parameters into fields. The Add and Zoom
 * checkboxes set flags that the panel's mouse handlers read. Submit builds a query string from
 * those fields plus the labels of the selected frames, prefixes it with the href parameter and
 * asks the browser to show the result.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

public class Plot extends Applet implements ActionListener, ItemListener {
    PlotPanel  panel;
    Panel      controlPanel,showPanel;
    URL        anchor=null;
    String     parent_href="";
    /**
     * Query values echoed back on submit; init overwrites all but View from page parameters of the
     * same name, and View stays Table.
     */
    String     CalTypeSel="",instrument="",project="",chip="",filter="",View="Table";
    String     year="0",quarter="0",month="0",week="0",Role="";

    int fLrows=4,fLcolumns=30;

    Button   submit  = new Button("Submit");
    Checkbox addMode = new Checkbox("Add");
    Checkbox zoom    = new Checkbox("Zoom");
    TextArea framesList = new TextArea(fLrows,fLcolumns);

    public void init() {
	setLayout(new BorderLayout());
	panel = new PlotPanel(this);
	add("Center", panel);

	showPanel = new Panel();
	showPanel.add(framesList);
	add("South",showPanel);

	controlPanel = new Panel();
	controlPanel.add(submit);
	submit.addActionListener(this);
	controlPanel.add(addMode);
	addMode.addItemListener(this);
	controlPanel.add(zoom);
	zoom.addItemListener(this);
	add("North",controlPanel);



	String frames;
	frames=getParameter("frames");



        StringTokenizer st, fields;
        String token, field;
	double ulRA,ulDEC,urRA,urDEC,lrRA,lrDEC,llRA,llDEC;

	parent_href=getParameter("href");
	CalTypeSel =getParameter("CalTypeSel");
	instrument =getParameter("instrument");
	project    =getParameter("project");
	chip       =getParameter("chip");
	filter     =getParameter("filter");
	year       =getParameter("year");
	quarter    =getParameter("quarter");
	month      =getParameter("month");
	week       =getParameter("week");
	Role       =getParameter("Role");

	st = new StringTokenizer(frames, ",");

	String fname,sel;
	while (st.hasMoreTokens()) {
	    token = st.nextToken();

	    // Only entries with a slash after the first character count as frames; other entries are
	    // skipped. Example: F1/Y/10.5/2/10/2/10/1.5/10.5/1.5 gives label F1, selected, with its
	    // upper-left corner at RA 10.5, DEC 2.
	    if (token.indexOf('/') > 0) {

		// Frame1/Y/ULRA/ULDEC/URRA/URDEC/LRRA/LRDEC/LLRA/LLDEC

		int i=0;
		fname="";
		sel="";
		// Corners absent from a short entry stay at -1.0. Fields past the tenth are read but
		// ignored, and a non-numeric coordinate makes parseDouble throw NumberFormatException.
		ulRA=ulDEC=urRA=urDEC=lrRA=lrDEC=llRA=llDEC=-1.0;
		fields = new StringTokenizer(token, "/");
		while (fields.hasMoreTokens()) {
		    field=fields.nextToken();
		    if (i==0) fname=field;
		    if (i==1) sel=field;
		    if (i==2) ulRA=Double.parseDouble(field);
		    if (i==3) ulDEC=Double.parseDouble(field);
		    if (i==4) urRA=Double.parseDouble(field);
		    if (i==5) urDEC=Double.parseDouble(field);
		    if (i==6) lrRA=Double.parseDouble(field);
		    if (i==7) lrDEC=Double.parseDouble(field);
		    if (i==8) llRA=Double.parseDouble(field);
		    if (i==9) llDEC=Double.parseDouble(field);

		    i++;
		}

	        panel.addFrame(fname,sel,ulRA,ulDEC,urRA,urDEC,lrRA,lrDEC,llRA,llDEC);
	    }
	}

    }

    public void destroy() {
	remove(panel);
	remove(controlPanel);
	remove(showPanel);
    }

    public void start() {
	panel.start();
    }

    public void stop() {
	panel.stop();
    }

    public void actionPerformed(ActionEvent e) {

        // formURL must run before gotoURL, because gotoURL shows whatever anchor holds at that
        // moment.
        if (e.getSource() == submit)
            {
	    String OutPars=getURLParameters();
	    formURL(OutPars);
	    gotoURL();
	    return;
            }

    }

    public void itemStateChanged(ItemEvent e) {
	Object src = e.getSource();
	// Copies the checkbox state into the panel flags that mouseClicked, mouseReleased and update
	// read.
	boolean on = e.getStateChange() == ItemEvent.SELECTED;
	if (src == addMode) {
	    panel.addMode = on;
	} else if (src == zoom) {
	    panel.zoom = on;
	}
    }

    public String getAppletInfo() {
	return "Title: GraphLayout \nAuthor: <unknown>";
    }

    public String[][] getParameterInfo() {
	String[][] info = {
	    {"edges", "delimited string",
	     "A comma-delimited list of all the edges. "
	     + " It takes the form of "
	     + "'C-N1,C-N2,C-N3,C-NX,N1-N2/M12,N2-N3/M23,N3-NX/M3X,...' "
	     + "where C is the name of center node "
	     + "(see 'center' parameter) "
	     + "and NX is a node attached to the "
	     + "center node.  For the edges connecting nodes to each other "
	     + "(and not to the center node) you may (optionally) specify a "
	     + "length MXY separated from the edge name by a forward slash."
	    },
	    {"center", "string",
	     "The name of the center node." },
	};
	return info;
    }

    /**
     * Joins the stored page parameters in a fixed order, then appends the label of every selected
     * frame followed by a comma. With frames A and B selected the tail is &frames=A,B, and with
     * none it is &frames= on its own. Values are appended as they stand, without encoding.
     */
    public String getURLParameters() {

    	String labels="";
	String OutPars="";

	OutPars="CalTypeSel="+CalTypeSel;
	OutPars=OutPars+"&instrument="+instrument;
	OutPars=OutPars+"&project="+project;
	OutPars=OutPars+"&chip="+chip;
	OutPars=OutPars+"&filter="+filter;
	OutPars=OutPars+"&View="+View;
	OutPars=OutPars+"&year="+year;
	OutPars=OutPars+"&quarter="+quarter;
	OutPars=OutPars+"&month="+month;
	OutPars=OutPars+"&week="+week;
	OutPars=OutPars+"&Role="+Role;

	int k;
	// add the selected frames
	for(k=0; k<panel.nframes; k++)
		{
		if (panel.frames[k].selected)
    		    {
    		    labels=labels+panel.frames[k].lbl+",";
    		    }
		}
	OutPars=OutPars+"&frames="+labels;

	return OutPars;
    }

    public void gotoURL()
    {
    	getAppletContext().showDocument(anchor);
    }

    public void formURL(String OutPars)
    {
	try {
	    // OutPars is appended to href with nothing between them, so href must already end with
	    // whatever separator precedes the query. A malformed result sets anchor to null.
	    anchor=new URL(parent_href+OutPars);
	} catch (MalformedURLException e) {
	    anchor=null;
	}

    }
}

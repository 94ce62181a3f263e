/**
 * One frame: RA and DEC of its four corners, label and selection flag.
 */
class AWFrame
{
    double urRA, ulRA, lrRA, llRA;
    double urDEC, ulDEC, lrDEC, llDEC;

    boolean selected;
    String  lbl;
}

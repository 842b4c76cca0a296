public class Aureole {
    public int aureoleX, aureoleY, frameNo;
    /**
     * Only the three-argument constructor replaces this default image 20.
     */
    public int imageID = 20;
    public Aureole() {

    }
    public Aureole(int x, int y) {
        aureoleX = x;
        aureoleY = y;
    }
    public Aureole(int x, int y, int who) {
        aureoleX = x;
        aureoleY = y;
        imageID = who;
    }
}

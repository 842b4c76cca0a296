public class Aureole {
    public int aureoleX, aureoleY, frameNo;
    /**
     * Only the three-argument constructor replaces this default, the hit flash ACT_HIT_ON.
     */
    public int imageID = GCanvas.ACT_HIT_ON;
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

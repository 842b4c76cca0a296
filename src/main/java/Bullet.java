public class Bullet {
    GCanvas gc;
    public int bX, bY, imageID = GCanvas.ACT_暗器, dx, dy, hitPower = 25;
    public Bullet() {
    }
    /**
     * Stores tx and ty as dx and dy unchanged; imageID stays the dart, ACT_暗器.
     */
    public Bullet(int x, int y, int tx, int ty) {
        bX = x;
        bY = y;
        dx = tx;
        dy = ty;
    }

}

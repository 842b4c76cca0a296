public class Bullet {
    GCanvas gc;
    public int bX, bY, imageID = 23, dx, dy, PBullet = 25;
    public Bullet() {
    }
    /**
     * Stores tx and ty as dx and dy unchanged; imageID stays 23.
     */
    public Bullet(int x, int y, int tx, int ty) {
        bX = x;
        bY = y;
        dx = tx;
        dy = ty;
    }

}

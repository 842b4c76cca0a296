/** A minion (npcType 0-3) or a boss (npcType 10-13) on the map. */
public class NPC {
	/**
	 * The short constructor sets only type, position, blood, geneHitPower, timer and imageID, so
	 * every other int on this line starts at 0.
	 */
	public int npcType, npcX, npcY, blood, imageID, preImage, frameNo, actCyc, state, timer, flip;
	/**
	 * addX and addY stay 2, and acrossX and acrossY stay 0, unless the long constructor sets the
	 * steps.
	 */
	public int addX = 2, addY = 2, acrossX, acrossY;
	public boolean activity, flicker;
	public Aureole aureole;
	public int geneHitPower, geneHitAreaX = 30;
	public int espeHitPower, espeHitAreaX, espeHitAreaY;

	public NPC(int type, int x, int y, int blood, int geneHitPower, int timer, int imageID) {
		npcType = type;
		npcX = x;
		npcY = y;
		this.blood = blood;
		this.geneHitPower = geneHitPower;
		this.timer = timer;
		this.imageID = imageID;
	}
	public NPC(int type, int x, int y, int blood, int geneHitPower, int espeHitPower,
			int geneHitAreaX, int espeHitAreaX, int espeHitAreaY, int addX, int addY, int imageID) {
		// Chains with timer 0, so an NPC built this way starts with timer 0, then overwrites the
		// short form's defaults.
		this(type, x, y, blood, geneHitPower, 0, imageID);
		this.espeHitPower = espeHitPower;
		this.geneHitAreaX = geneHitAreaX;
		this.espeHitAreaX = espeHitAreaX;
		this.espeHitAreaY = espeHitAreaY;
		this.addX = addX;
		this.addY = addY;
	}
}

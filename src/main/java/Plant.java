/**
 * Holds one placed entity: its position, its grid cell and a busy flag. The constructor maps the
 * type byte to a kind through typeToKind. When a kind is found, it copies image, width, height and
 * health from that kind's template row chosen by id. After construction, isIdle reports false
 * until reset clears the flag. The public static tables are not read by this class.
 */
public final class Plant extends Entity {
	public static final short[][][] stats = new short[][][] { { { 27, 27 }, { 16, 16 }, { 20, 20 }, { 30, 19 }, { 50, 20 },
			{ 20, 14 }, { 15, 15 }, { 8, 8, 8, 8 } } };
	public static final short[][][] levelStats = new short[][][] { { { (short) 0, (short) 0, (short) 0, (short) 7, (short) 0 },
			{ (short) 1, (short) 0, (short) 0, (short) 7, (short) 0 }, { (short) 2, (short) 0, (short) 0, (short) 7, (short) 0 },
			{ (short) 3, (short) 0, (short) 0, (short) 22, (short) 0 }, { (short) 4, (short) 0, (short) 0, (short) 7, (short) 0 },
			{ (short) 5, (short) 0, (short) 0, (short) 12, (short) 0 }, { (short) 6, (short) 0, (short) 0, (short) 7, (short) 0 },
			{ (short) 7, (short) 0, (short) 0, (short) 7, (short) 0 } } };
	public static final byte[][] costs = new byte[][] { { (byte) 0, (byte) 0 }, { (byte) 0, (byte) 0 }, { (byte) 0, (byte) 0 },
			{ (byte) 0, (byte) 0 }, { (byte) 0, (byte) 0 }, { (byte) 0, (byte) 0 }, { (byte) 0, (byte) 0 }, { (byte) 3, (byte) 3, (byte) 0 } };
	public static final short[][][] unitStats = new short[][][] { { { (short) 0, (short) 0, (short) 0 }, { (short) 1, (short) 1, (short) 0 },
			{ (short) 2, (short) 2, (short) 0 }, { (short) 3, (short) 3, (short) 0 }, { (short) 4, (short) 4, (short) 0 },
			{ (short) 5, (short) 5, (short) 0 }, { (short) 6, (short) 6, (short) 0 }, { (short) 7, (short) 7, (short) 0 } } };
	/**
	 * A value of 1 means busy; isIdle returns true for any other value, including the initial 0
	 * and the 0 written by reset.
	 */
	private int state2 = 0;
	private byte col;
	private byte row;
	private byte index = 0;
	private byte kind = 0;
	private short cooldown2 = 0;
	/**
	 * Indexed by type, so only types 0 to 23 are valid; -1 means no template, which leaves image,
	 * size and health unchanged.
	 */
	private byte[] typeToKind = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	private static short[][][] template = new short[0][][];

	/**
	 * The x and y values are the inherited position, which getX and getY return.
	 */
	public Plant(byte type, byte id, int x, int y) {
		// A type outside 0 to 23 throws here. The catch prints kind, id and type, and state2 then
		// stays 0, so the plant reports idle.
		try {
			this.x = x;
			this.y = y;
			this.kind = this.typeToKind[type];
			this.index = id;
			if (this.kind != -1) {
				this.cooldown2 = template[this.kind][this.index][0];
				// A first template value of -1 keeps the current state and animation frame;
				// otherwise it becomes the image and the animation restarts.
				if (this.cooldown2 != -1) {
					this.image = (byte) template[this.kind][this.index][0];
					this.width = template[this.kind][this.index][1];
					this.height = template[this.kind][this.index][2];
					this.health = template[this.kind][this.index][3];
					this.frame = 0;
					this.state = 0;
				} else {
					this.width = template[this.kind][this.index][1];
					this.height = template[this.kind][this.index][2];
					this.health = template[this.kind][this.index][3];
				}
			}
			this.direction = 0;
			// Set last, so only a constructor that finishes without an exception leaves the plant
			// busy.
			this.state2 = 1;
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("havaPic ").append(this.kind).append(" ID ").append(this.index).append(" type ")
					.append(type).toString());
			System.out.println(new StringBuffer().append("FireLocation ").append(e).toString());
		}
	}

	public final int getX() {
		return this.x;
	}

	public final int getY() {
		return this.y;
	}

	/**
	 * The cell is kept separately from the pixel position and is never set by the constructor, so
	 * it reads 0 until this call.
	 */
	public final void setCell(byte col, byte row) {
		this.col = col;
		this.row = row;
	}

	public final byte getRow() {
		return this.row;
	}

	public final byte getCol() {
		return this.col;
	}

	public final boolean isIdle() {
		if (this.state2 == 1)
			return false;

		return true;
	}

	public final void reset() {
		this.state2 = 0;
	}
}

/*
 * A fixed pool of 55 doves, of which respawn activates a random multiple of 11. It spreads them
 * along the top of a given box. takeOff scatters only the active ones.
 */
package valrarix.canabalt;

import valrarix._engine20.RandomUtil;
import valrarix._engine20.Vector3;

public class DoveFlock extends EntityBatch {
	
	public DoveFlock () {
		super(Dove.class, 55 /* max items */);
		for (int i = 0; i < items.length; i++) {
			Dove dove = new Dove();
			items[i] = dove;
		}
	}

	public void takeOff () {
		for (int i = 0; i < activeCount; ++i) {
			((Dove[]) items)[i].takeOff();
		}
	}
	
	public void respawn (Vector3 origin, Vector3 extent, float padding) {
		final float countFactor = (GameMode.INVISIBLE == GameState.mode) ? 0.65f : 0.0f;

		position.set(origin);
		size.set(extent);

		// This gives 11 to 55 doves in steps of 11. In INVISIBLE mode the low end is 0.65 * 4 + 1
		// = 3.6, which truncates to 3, so 33 to 55.
		activeCount = (int)((RandomUtil.randomFloat(countFactor, 1) * 4) + 1) * 11;
		for (int i = 0; i < activeCount; ++i) {
			Dove dove = ((Dove[]) items)[i];
			dove.position.x = position.x + RandomUtil.randomFloat(0, size.x - 10);
			// Doves sit above origin.y by their own height plus the padding.
			dove.position.y = (position.y - dove.size.y) - padding;
			dove.position.z = position.z + RandomUtil.randomFloat(4, 28);
			// Must come after position is set, because reset reads position.x to pick the trigger
			// x.
			dove.reset(position.x);
		}
	}
}

package ui.anim;

import java.util.Random;

/**
 * Animation order of a block loading view: picks which block lights up next, at random but
 * never the same block twice in a row.
 */
public class RandomLoadingAnimator {

	/** Time between two steps of the animation, in ms. */
	public static final long STEP_MS = 120;

	public final Random random = new Random();
	public int last = -1;

	/** Index of the next block among count blocks. */
	public int nextIndex(int count) {
		if (count <= 1) {
			last = 0;
			return 0;
		}
		int next = random.nextInt(count - 1);
		if (next >= last && last >= 0) {
			next++;
		}
		last = next;
		return next;
	}

	public long getStepDelay() {
		return STEP_MS;
	}

	/** Starts the order again. */
	public void reset() {
		last = -1;
	}
}

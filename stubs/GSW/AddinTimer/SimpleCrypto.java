package GSW.AddinTimer;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * STAND-IN. The real class decrypts the program's hidden seeds; it is not rebuilt and decodes
 * nothing. For each hidden text it hands back a random number, drawn afresh in each run and the
 * same throughout it (two hidden texts get different numbers), so that the code around it
 * (Helper.getRPN32 takes it as a program) runs on to its refusal instead of a crash, and a code
 * that fails keeps failing. No value is written down anywhere, and none can be known.
 */
public class SimpleCrypto {
	private static final Random random = new Random();
	private static final Map<String, String> drawn = new HashMap<String, String>();

	public static synchronized String decrypt(String seed, String encrypted) {
		if (!drawn.containsKey(encrypted)) {
			String number;
			do {
				number = String.valueOf(random.nextInt(Integer.MAX_VALUE));
			} while (drawn.containsValue(number));
			drawn.put(encrypted, number);
		}
		return drawn.get(encrypted);
	}
}

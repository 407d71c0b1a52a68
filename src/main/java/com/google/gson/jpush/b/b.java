/*
 * Moves a reader's cached peek code from one of three values to a paired value, so the token
 * already peeked is read next as a different kind; readers of type h handle this through their own
 * o() instead. Any other code raises an IllegalStateException whose text joins strings from the z
 * table with details taken from the reader. A static initializer fills z once, when the class
 * loads.
 */
package com.google.gson.jpush.b;

import com.google.gson.jpush.internal.a.h;
import com.google.gson.jpush.internal.u_2;

/**
 * Holds no per-instance state; the method works only on the reader it is given and on the static z
 * table.
 */
final class b extends u_2 {

    /**
     * Turns a pending name token of the reader into the matching value token.
     *
     * @param reader the reader to update
     */
    @Override
    public final void a(a reader) {
        if (reader instanceof h) {
            ((h) reader).o();
            return;
        }
        // A cached code of 0 means nothing has been peeked yet, so access$1300 peeks now and the
        // mapping below uses its result.
        int p = reader.i;
        if (p == 0) {
            p = a.access$1300(reader);
        }
        // Only 13, 12 and 14 are accepted, becoming 9, 8 and 10; writing into reader.i makes the
        // reader's next call act on the new code.
        if (p == 13) {
            reader.i = 9;
        } else if (p == 12) {
            reader.i = 8;
        } else if (p == 14) {
            reader.i = 10;
        } else {
            // The message places z[2], z[0], z[1] and z[3], in that order, around the results of
            // f(), access$1400, u() and q().
            throw new IllegalStateException(new StringBuilder(z[2]).append(reader.f()).append(z[0])
                    .append(a.access$1400(reader)).append(z[1])
                    .append(reader.u()).append(z[3])
                    .append(reader.q()).toString());
        }
    }

    private static final String[] z;

    static {
        // Fills slots 0, 1, 2 and 3 in that order: state starts at -1, and each finished string is
        // stored in the current slot before slot and state advance, until state 2 leaves the outer
        // loop.
        String[] strings = new String[4];
        String encoded = "";
        int state = -1;
        int slot = 0;
        outer:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int index = 0;
            int decoded = length <= 1 ? 0 : 1;
            while (true) {
                if (decoded == 0) {
                    // XOR each character with a five-byte rolling key
                    int keyIndex = index;
                    while (true) {
                        char c = chars[index];
                        int key;
                        switch (keyIndex % 5) {
                            case 0:
                                key = 27;
                                break;
                            case 1:
                                key = 32;
                                break;
                            case 2:
                                key = 76;
                                break;
                            case 3:
                                key = 35;
                                break;
                            default:
                                key = 44;
                                break;
                        }
                        // Each character is XORed with one of five fixed values chosen by its
                        // index modulo 5, so index 7 uses the case 2 value.
                        chars[index] = (char) (key ^ c);
                        index = keyIndex + 1;
                        if (length != 0) {
                            break;
                        }
                        keyIndex = index;
                        index = length;
                    }
                    decoded = 1;
                    continue;
                }
                if (length <= index) {
                    String interned = new String(chars).intern();
                    switch (state) {
                        case 0:
                            strings[slot] = interned;
                            encoded = "";
                            slot = 2;
                            state = 1;
                            continue outer;
                        case 1:
                            strings[slot] = interned;
                            encoded = "";
                            slot = 3;
                            state = 2;
                            continue outer;
                        case 2:
                            strings[slot] = interned;
                            break outer;
                        default:
                            strings[slot] = interned;
                            encoded = "";
                            slot = 1;
                            state = 0;
                            continue outer;
                    }
                }
                decoded = 0;
            }
        }
        z = strings;
    }
}

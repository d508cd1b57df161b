/*
 * Part of the stand-in chat server: the two libsodium pieces its SAS key exchange answer needs,
 * BLAKE2b-512 (crypto_kx session keys) and XSalsa20-Poly1305 (crypto_secretbox_easy).
 */
package standin;

import java.math.BigInteger;
import java.util.Arrays;

class Crypto {
    static final long[] IV = {0x6a09e667f3bcc908L, 0xbb67ae8584caa73bL, 0x3c6ef372fe94f82bL, 0xa54ff53a5f1d36f1L,
            0x510e527fade682d1L, 0x9b05688c2b3e6c1fL, 0x1f83d9abfb41bd6bL, 0x5be0cd19137e2179L};
    static final String SIGMA = "0123456789abcdefea489fd61c02b753b8c052fdae3671947931dcbe265a40f8905724afe1bc683d"
            + "2c6a0b834d75fe19c51fed4a0763928bdb7ec13950f4862a6fe9b308c2d714a5a2847615fb9e3cd0";

    /** Unkeyed BLAKE2b with a 64-byte digest. */
    static byte[] blake2b(byte[] in) {
        long[] h = IV.clone(), v = new long[16], m = new long[16];
        h[0] ^= 0x01010040L;
        int off = 0;
        do {
            int len = Math.min(128, in.length - off);
            byte[] blk = Arrays.copyOfRange(in, off, off + 128);
            off += len;
            for (int i = 0; i < 16; i++) m[i] = le(blk, i * 8, 8);
            System.arraycopy(h, 0, v, 0, 8);
            System.arraycopy(IV, 0, v, 8, 8);
            v[12] ^= off;
            if (off >= in.length) v[14] = ~v[14];
            for (int r = 0; r < 12; r++) {
                int[] s = new int[16];
                for (int i = 0; i < 16; i++) s[i] = Character.digit(SIGMA.charAt(r % 10 * 16 + i), 16);
                int[] g = {0, 4, 8, 12, 1, 5, 9, 13, 2, 6, 10, 14, 3, 7, 11, 15, 0, 5, 10, 15, 1, 6, 11, 12, 2, 7, 8, 13, 3, 4, 9, 14};
                for (int i = 0; i < 8; i++) {
                    int a = g[i * 4], b = g[i * 4 + 1], c = g[i * 4 + 2], d = g[i * 4 + 3];
                    v[a] += v[b] + m[s[i * 2]]; v[d] = Long.rotateRight(v[d] ^ v[a], 32);
                    v[c] += v[d]; v[b] = Long.rotateRight(v[b] ^ v[c], 24);
                    v[a] += v[b] + m[s[i * 2 + 1]]; v[d] = Long.rotateRight(v[d] ^ v[a], 16);
                    v[c] += v[d]; v[b] = Long.rotateRight(v[b] ^ v[c], 63);
                }
            }
            for (int i = 0; i < 8; i++) h[i] ^= v[i] ^ v[i + 8];
        } while (off < in.length);
        byte[] out = new byte[64];
        for (int i = 0; i < 64; i++) out[i] = (byte) (h[i / 8] >>> (i % 8 * 8));
        return out;
    }

    static long le(byte[] b, int off, int n) {
        long r = 0;
        for (int i = n - 1; i >= 0; i--) r = r << 8 | (b[off + i] & 0xff);
        return r;
    }

    /** The Salsa20 core; hsalsa gives the HSalsa20 output words instead of the block. */
    static int[] salsa(byte[] k, byte[] n16, boolean hsalsa) {
        int[] x = new int[16];
        x[0] = 0x61707865; x[5] = 0x3320646e; x[10] = 0x79622d32; x[15] = 0x6b206574;
        for (int i = 0; i < 4; i++) {
            x[1 + i] = (int) le(k, i * 4, 4);
            x[11 + i] = (int) le(k, 16 + i * 4, 4);
            x[6 + i] = (int) le(n16, i * 4, 4);
        }
        int[] in = x.clone(), q = {0, 4, 8, 12, 5, 9, 13, 1, 10, 14, 2, 6, 15, 3, 7, 11, 0, 1, 2, 3, 5, 6, 7, 4, 10, 11, 8, 9, 15, 12, 13, 14};
        for (int r = 0; r < 10; r++)
            for (int i = 0; i < 8; i++) {
                int a = q[i * 4], b = q[i * 4 + 1], c = q[i * 4 + 2], d = q[i * 4 + 3];
                x[b] ^= Integer.rotateLeft(x[a] + x[d], 7);
                x[c] ^= Integer.rotateLeft(x[b] + x[a], 9);
                x[d] ^= Integer.rotateLeft(x[c] + x[b], 13);
                x[a] ^= Integer.rotateLeft(x[d] + x[c], 18);
            }
        if (hsalsa) return new int[]{x[0], x[5], x[10], x[15], x[6], x[7], x[8], x[9]};
        for (int i = 0; i < 16; i++) x[i] += in[i];
        return x;
    }

    static byte[] bytes(int[] w) {
        byte[] b = new byte[w.length * 4];
        for (int i = 0; i < b.length; i++) b[i] = (byte) (w[i / 4] >>> (i % 4 * 8));
        return b;
    }

    /** crypto_secretbox_easy: 16-byte Poly1305 tag, then the XSalsa20 cipher text. */
    static byte[] secretbox(byte[] msg, byte[] nonce, byte[] key) {
        byte[] sub = bytes(salsa(key, nonce, true)), stream = new byte[32 + msg.length], n16 = new byte[16];
        System.arraycopy(nonce, 16, n16, 0, 8);
        for (int blk = 0; blk * 64 < stream.length; blk++) {
            for (int i = 0; i < 8; i++) n16[8 + i] = (byte) ((long) blk >>> (i * 8));
            byte[] ks = bytes(salsa(sub, n16, false));
            System.arraycopy(ks, 0, stream, blk * 64, Math.min(64, stream.length - blk * 64));
        }
        byte[] out = new byte[16 + msg.length];
        for (int i = 0; i < msg.length; i++) out[16 + i] = (byte) (msg[i] ^ stream[32 + i]);
        BigInteger p = BigInteger.ONE.shiftLeft(130).subtract(BigInteger.valueOf(5)), acc = BigInteger.ZERO;
        BigInteger r = num(stream, 0, 16).and(new BigInteger("0ffffffc0ffffffc0ffffffc0fffffff", 16)), s = num(stream, 16, 16);
        for (int i = 16; i < out.length; i += 16) {
            int len = Math.min(16, out.length - i);
            acc = acc.add(num(out, i, len)).add(BigInteger.ONE.shiftLeft(8 * len)).multiply(r).mod(p);
        }
        byte[] tag = acc.add(s).toByteArray();
        for (int i = 0; i < 16; i++) out[i] = i < tag.length ? tag[tag.length - 1 - i] : 0;
        return out;
    }

    static BigInteger num(byte[] b, int off, int n) {
        byte[] r = new byte[n];
        for (int i = 0; i < n; i++) r[i] = b[off + n - 1 - i];
        return new BigInteger(1, r);
    }
}

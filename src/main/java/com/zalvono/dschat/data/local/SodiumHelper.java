/*
 * Wraps libsodium calls for the chat's encryption. A password-derived secretbox protects the
 * private key, sealed boxes carry a random channel key to a member's public key, and secretbox
 * encryption under that channel key covers messages, file names and file contents. Most secretbox
 * outputs are a 24-byte random nonce followed by the ciphertext with its 16-byte MAC, then
 * Base64-encoded, hex-encoded for file names, or left raw for files; each matching decrypt method
 * splits at byte 24 the same way, so both sides must keep that layout. Key exchange methods create
 * a kx key pair and derive a session key from a server public key, and a separate-nonce secretbox
 * path decrypts server-sent secrets and notifications. The class keeps no state between calls.
 */
package com.zalvono.dschat.data.local;

import android.util.Base64;

import com.google.common.io.Files;
import com.zalvono.dschat.data.exception.SodiumException;
import com.zalvono.dschat.data.key.KeyPair;
import com.zalvono.dschat.util.SodiumUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.libsodium.jni.Sodium;
import org.libsodium.jni.crypto.Random;
import org.libsodium.jni.crypto.Util;
import org.libsodium.jni.encoders.Hex;

public class SodiumHelper {

	private static final String TAG = "SodiumHelper";

	/**
	 * Converts the text with the platform default charset, UTF-8 on Android, before sealing;
	 * decryptPrivateKey returns raw bytes, so a caller wanting the text back has to decode them
	 * the same way.
	 */
	public String encryptPrivateKey(String data, String password) {
		return encryptPrivateKey(data.getBytes(), password);
	}

	/**
	 * xsalsa20poly1305 (libsodium-crypto_secretbox_easy)
	 * <p>
	 * result = base64(nonce(+24bytes) + encrypted)
	 */
	public String encryptPrivateKey(byte[] data, String password) {
		// A fresh random nonce on every call is what lets the same password key be reused safely;
		// 24 bytes is the secretbox nonce length. Example: a 10-byte input becomes 16 + 10 = 26
		// ciphertext bytes, 50 bytes with the nonce, and 68 Base64 characters.
		byte[] nonce = new Random().randomBytes(24);
		byte[] encrypted = new byte[Sodium.crypto_secretbox_macbytes() + data.length];
		// The key is recomputed from the password by SodiumHash.generic on every call, and
		// decryptPrivateKey derives it the same way, so both sides must get the identical password
		// string.
		byte[] key = new SodiumHash().generic(password);

		// libsodium returns 0 on success; the code goes to SodiumUtil.isValid together with a
		// label for the failure case.
		int ret = Sodium.crypto_secretbox_easy(encrypted, data, data.length, nonce, key);
		SodiumUtil.isValid(ret, "encrypt() failed");

		byte[] mergedArray = Util.merge(nonce, encrypted);
		return Base64.encodeToString(mergedArray, Base64.NO_WRAP);
	}

	/**
	 * Reverses encryptPrivateKey: Base64-decode, take the first 24 bytes as the nonce and the rest
	 * as ciphertext with MAC.
	 */
	public byte[] decryptPrivateKey(String data, String password) {
		byte[] mergedArray = Base64.decode(data, Base64.NO_WRAP);
		byte[] nonce = Util.slice(mergedArray, 0, 24);
		byte[] encrypted = Util.slice(mergedArray, 24, mergedArray.length);
		// The plaintext buffer is the ciphertext length minus the 16-byte MAC; if the slice after
		// the nonce is shorter than the MAC, that size is negative and the allocation throws
		// before libsodium is called.
		byte[] decrypted = new byte[encrypted.length - Sodium.crypto_secretbox_macbytes()];
		byte[] key = new SodiumHash().generic(password);

		// open_easy checks the MAC before writing output, so a wrong password or altered data
		// gives a nonzero return instead of garbled bytes.
		int ret = Sodium.crypto_secretbox_open_easy(decrypted, encrypted, encrypted.length, nonce, key);
		SodiumUtil.isValid(ret, "decrypt() failed");
		return decrypted;
	}

	public String genChannelKey() {
		// crypto_secretbox_keybytes is 32, which Base64 turns into a 44-character string; the
		// message and file methods decode this string back to the raw key.
		byte[] channelKey = new Random().randomBytes(Sodium.crypto_secretbox_keybytes());
		return Base64.encodeToString(channelKey, Base64.NO_WRAP);
	}

	public String encryptChannelKey(String data, String publicKey) {
		// The string's default-charset bytes are sealed as they are, not Base64-decoded first; for
		// a 44-character key from genChannelKey the sealed output is 44 + 48 = 92 bytes.
		return encryptChannelKey(data.getBytes(), publicKey);
	}

	/**
	 * crypto_box_seal
	 * <p>
	 * result = base64(encrypted)
	 */
	public String encryptChannelKey(byte[] data, String publicKey) {
		byte[] publicKeyBuffer = Base64.decode(publicKey, Base64.NO_WRAP);
		// A sealed box adds crypto_box_sealbytes, an ephemeral public key plus a MAC, and can be
		// opened only with the secret key that matches publicKey.
		byte[] encrypted = new byte[data.length + Sodium.crypto_box_sealbytes()];
		int ret = Sodium.crypto_box_seal(encrypted, data, data.length, publicKeyBuffer);
		SodiumUtil.isValid(ret, "Encrypt channel key failed");
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}

	public byte[] decryptChannelKey(String data, String publicKey, String secretKey) {
		byte[] encrypted = Base64.decode(data, Base64.NO_WRAP);
		// An empty decoded payload is rejected with SodiumException here; without this check the
		// buffer size computed below would be negative.
		if (encrypted.length == 0) {
			throw new SodiumException("Invalid channel key");
		}
		byte[] publicKeyBuffer = Base64.decode(publicKey, Base64.NO_WRAP);
		byte[] secretKeyBuffer = Base64.decode(secretKey, Base64.NO_WRAP);
		// seal_open needs the recipient's public key as well as its secret key; the output is the
		// input length minus the 48-byte seal overhead.
		byte[] decrypted = new byte[encrypted.length - Sodium.crypto_box_sealbytes()];
		int ret = Sodium.crypto_box_seal_open(decrypted, encrypted, encrypted.length, publicKeyBuffer, secretKeyBuffer);
		SodiumUtil.isValid(ret, "Decrypt channel key failed");
		return decrypted;
	}

	public String encryptMessage(String data, String channelKey) {
		// The channel key string is turned into bytes and passed on; the byte[] overload then
		// Base64-decodes those bytes, so the string must be the Base64 key text.
		return encryptMessage(data, channelKey.getBytes());
	}

	/**
	 * xsalsa20poly1305 (libsodium-crypto_secretbox_easy)
	 * <p>
	 * result = base64(nonce(+24bytes) + encrypted)
	 */
	public String encryptMessage(String data, byte[] channelKey) {
		// Encoded with the default charset, UTF-8 on Android, which matches the UTF-8 decode in
		// decryptMessage.
		byte[] message = data.getBytes();
		byte[] encrypted = new byte[Sodium.crypto_secretbox_macbytes() + message.length];
		byte[] nonce = new Random().randomBytes(24);

		// Base64.decode takes the Base64 text as bytes and yields the raw channel key.
		byte[] channelKeyBytes = Base64.decode(channelKey, Base64.NO_WRAP);
		int ret = Sodium.crypto_secretbox_easy(encrypted, message, message.length, nonce, channelKeyBytes);
		SodiumUtil.isValid(ret, "encrypt() failed");

		byte[] mergedArray = Util.merge(nonce, encrypted);
		return Base64.encodeToString(mergedArray, Base64.NO_WRAP);
	}

	public String decryptMessage(String data, String channelKey) {
		return decryptMessage(data, channelKey.getBytes());
	}

	public String decryptMessage(String data, byte[] channelKey) {
		byte[] mergedArray = Base64.decode(data, Base64.NO_WRAP);
		byte[] channelKeyBytes = Base64.decode(channelKey, Base64.NO_WRAP);

		byte[] nonce = Util.slice(mergedArray, 0, 24);
		byte[] encrypted = Util.slice(mergedArray, 24, mergedArray.length);
		byte[] decrypted = new byte[encrypted.length - Sodium.crypto_secretbox_macbytes()];

		int ret = Sodium.crypto_secretbox_open_easy(decrypted, encrypted, encrypted.length, nonce, channelKeyBytes);
		SodiumUtil.isValid(ret, "decrypt() failed");

		// Decoded as UTF-8 to mirror the encoding in encryptMessage.
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	/**
	 * Same nonce-plus-ciphertext layout as encryptMessage but hex-encoded, so the result holds
	 * only hexadecimal digits, without the '/' or '+' that Base64 can emit, and is twice the byte
	 * length: a 5-byte name gives 24 + 16 + 5 = 45 bytes and 90 characters.
	 */
	public String encryptFileName(String data, byte[] channelKey) {
		byte[] message = data.getBytes();
		byte[] encrypted = new byte[Sodium.crypto_secretbox_macbytes() + message.length];
		byte[] nonce = new Random().randomBytes(24);

		byte[] channelKeyBytes = Base64.decode(channelKey, Base64.NO_WRAP);
		int ret = Sodium.crypto_secretbox_easy(encrypted, message, message.length, nonce, channelKeyBytes);
		SodiumUtil.isValid(ret, "encrypt() failed");

		byte[] mergedArray = Util.merge(nonce, encrypted);
		return new Hex().encode(mergedArray);
	}

	/**
	 * Takes the channel key as Base64 text directly, unlike the byte form in encryptFileName, then
	 * hex-decodes the name and splits it at byte 24.
	 */
	public String decryptFileName(String data, String channelKey) {
		byte[] mergedArray = new Hex().decode(data);
		byte[] channelKeyBytes = Base64.decode(channelKey, Base64.NO_WRAP);

		byte[] nonce = Util.slice(mergedArray, 0, 24);
		byte[] encrypted = Util.slice(mergedArray, 24, mergedArray.length);
		byte[] decrypted = new byte[encrypted.length - Sodium.crypto_secretbox_macbytes()];

		int ret = Sodium.crypto_secretbox_open_easy(decrypted, encrypted, encrypted.length, nonce, channelKeyBytes);
		SodiumUtil.isValid(ret, "decrypt() failed");
		return new String(decrypted, StandardCharsets.UTF_8);
	}

	/**
	 * Reads the whole file into memory and returns the nonce followed by the ciphertext as raw
	 * bytes with no text encoding; channelKey holds the Base64 key text as bytes.
	 */
	public byte[] encryptFile(File plainFile, byte[] channelKey) throws IOException {
		byte[] plainBytes = Files.toByteArray(plainFile);
		byte[] encrypted = new byte[Sodium.crypto_secretbox_macbytes() + plainBytes.length];
		byte[] nonce = new Random().randomBytes(24);
		byte[] channelKeyBytes = Base64.decode(channelKey, Base64.NO_WRAP);

		int ret = Sodium.crypto_secretbox_easy(encrypted, plainBytes, plainBytes.length, nonce, channelKeyBytes);
		SodiumUtil.isValid(ret, "encrypt() failed");

		return Util.merge(nonce, encrypted);
	}

	public byte[] decryptFile(File encryptedFile, byte[] channelKey) throws IOException {
		return decryptFile(Files.toByteArray(encryptedFile), channelKey);
	}

	/**
	 * Expects exactly the layout encryptFile returns: 24 nonce bytes first, then the ciphertext
	 * with its MAC.
	 */
	public byte[] decryptFile(byte[] encryptedFile, byte[] channelKey) {
		byte[] channelKeyBytes = Base64.decode(channelKey, Base64.NO_WRAP);

		byte[] nonce = Util.slice(encryptedFile, 0, 24);
		byte[] encrypted = Util.slice(encryptedFile, 24, encryptedFile.length);
		byte[] decrypted = new byte[encrypted.length - Sodium.crypto_secretbox_macbytes()];

		int ret = Sodium.crypto_secretbox_open_easy(decrypted, encrypted, encrypted.length, nonce, channelKeyBytes);
		SodiumUtil.isValid(ret, "decrypt() failed");
		return decrypted;
	}

	public KeyPair generateKeyPair() {
		// crypto_kx public and secret keys are 32 bytes each, and the pair is returned raw, not
		// Base64.
		byte[] publicKey = new byte[32];
		byte[] secretKey = new byte[32];
		Sodium.crypto_kx_keypair(publicKey, secretKey);
		return new KeyPair(publicKey, secretKey);
	}

	/**
	 * Runs the client side of crypto_kx against the Base64-decoded server public key, producing a
	 * receive key rx and a transmit key tx; only rx is returned, Base64-encoded to 44 characters,
	 * and tx is dropped.
	 */
	public String computeSasShareKey(byte[] pubKey, byte[] secretKey, String serverPubKey) {
		byte[] serverPubKeyBytes = Base64.decode(serverPubKey, Base64.NO_WRAP);
		byte[] rx = new byte[32];
		byte[] tx = new byte[32];
		// libsodium returns nonzero here when the server public key is not acceptable.
		int ret = Sodium.crypto_kx_client_session_keys(rx, tx, pubKey, secretKey, serverPubKeyBytes);
		SodiumUtil.isValid(ret, "computeSasShareKey() failed");
		return Base64.encodeToString(rx, Base64.NO_WRAP);
	}

	public String decryptSasSecretKey(String algorithm, String ciphertext, String nonce, String secretKey) {
		// Only the crypto_secretbox_easy name is handled; any other algorithm, null included,
		// returns null. The plaintext bytes come back Base64-encoded.
		if ("crypto_secretbox_easy".equals(algorithm)) {
			return Base64.encodeToString(decryptSecretBoxEasy(ciphertext, nonce, secretKey), Base64.NO_WRAP);
		}
		return null;
	}

	/**
	 * decrypt xsalsa20poly1305 (crypto_secretbox_easy)
	 */
	public String decryptNotification(String algorithm, String ciphertext, String nonce, String secretKey) {
		// Returns null for any other algorithm, null included; the decrypted bytes are read as
		// UTF-8.
		if ("crypto_secretbox_easy".equals(algorithm)) {
			return new String(decryptSecretBoxEasy(ciphertext, nonce, secretKey), StandardCharsets.UTF_8);
		}
		return null;
	}

	/**
	 * Unlike the other secretbox paths, the nonce arrives as its own Base64 field instead of being
	 * prefixed to the ciphertext; all three inputs are Base64 text.
	 */
	private byte[] decryptSecretBoxEasy(String ciphertext, String nonce, String secretKey) {
		byte[] secretKeyBytes = Base64.decode(secretKey, Base64.NO_WRAP);
		byte[] ciphertextBytes = Base64.decode(ciphertext, Base64.NO_WRAP);
		byte[] nonceBytes = Base64.decode(nonce, Base64.NO_WRAP);

		byte[] decrypted = new byte[ciphertextBytes.length - Sodium.crypto_secretbox_macbytes()];
		int ret = Sodium.crypto_secretbox_open_easy(decrypted, ciphertextBytes, ciphertextBytes.length, nonceBytes, secretKeyBytes);
		SodiumUtil.isValid(ret, "decryptNotification() failed");
		return decrypted;
	}

}

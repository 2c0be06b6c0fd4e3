package com.veltazo.compression.io;

import net.lingala.zip4j.crypto.AESDecrypter;
import net.lingala.zip4j.crypto.IDecrypter;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.unzip.UnzipEngine;
import net.lingala.zip4j.util.InternalZipConstants;
import net.lingala.zip4j.util.Zip4jConstants;

import java.io.IOException;

/**
 * Reads at most limit bytes of one entry, with position counted from 0, and decrypts them as they
 * arrive: zip4j's PartInputStream over a ReconnectingDataStream, with the entry's zip4j UnzipEngine.
 */
public class EntryInputStream extends PlainInputStream {
	
	private UnzipEngine unzipEngine;
	private long position, limit;
	private ReconnectingDataStream stream;

	private IDecrypter decrypter;

	private byte[] singleByte = new byte[1];
	private byte[] aesBlock = new byte[InternalZipConstants.AES_BLOCK_SIZE];
	private int blockPos = 0, blockLen = 0;
	private boolean aesEncrypted = false;
	private int lastReadCount = -1;
	
	public EntryInputStream(ReconnectingDataStream in, long initialPosition, long limit, UnzipEngine unzipEngine) {
		this.stream = in;
		this.unzipEngine = unzipEngine;
		this.decrypter = unzipEngine.getDecrypter();
		this.position = 0;
		this.limit = limit;
		// Method code 99 is the zip marker for AES encryption.
		aesEncrypted = unzipEngine.getFileHeader().isEncrypted() && unzipEngine.getFileHeader().getEncryptionMethod() == Zip4jConstants.ENC_METHOD_AES;
	}

	public int available() {
		long amount = limit - position + Math.max(0, blockLen - blockPos);
		if (amount > Integer.MAX_VALUE) {
			return Integer.MAX_VALUE;
		}
		return (int) amount;
	}

	public int read() {
		if (position >= limit && blockPos >= blockLen) {
			return -1;
		}

		if (aesEncrypted) {
			// Single bytes come from a 16-byte block filled by one block read, so decryption stays
			// block-aligned. A refill is needed once the blockLen bytes of the block are handed out.
			if (blockPos >= blockLen) {
				blockLen = this.read(aesBlock);
				if (blockLen <= 0) {
					return -1;
				}
				blockPos = 0;
			}

			return aesBlock[blockPos++] & 0xff;
		}

		return this.read(singleByte, 0, 1) == -1 ? -1 : (singleByte[0] & 0xff);
	}

	public int read(byte[] b) {
		return this.read(b, 0, b.length);
	}

	public int read(byte[] buff, int offset, int len) {

		// Bytes left in aesBlock from a read() or a short AES read come first.
		if (blockPos < blockLen) {
			len = Math.min(len, blockLen - blockPos);
			System.arraycopy(aesBlock, blockPos, buff, offset, len);
			blockPos += len;
			return len;
		}
		
		// Clamps len to the bytes left in the entry. For example, limit 100, position 95 and len
		// 20 give len 5.
		if (len > limit - position) {
			len = (int) (limit - position);
			if (len == 0){
				checkAuthentication();
				return -1; //at the end of the entry
			}
		}

		if (unzipEngine.getDecrypter() instanceof AESDecrypter) {
			//make sure to align on block boundary for AES encryption,
			//except for the final read of the entry
			if ((position + len) < limit) {
				// For example, a len of 50 becomes 48 here.
				int rem = len % InternalZipConstants.AES_BLOCK_SIZE;
				if (rem != 0) {
					len -= rem;
					// Under 16 bytes: one whole block is decrypted into aesBlock and its first
					// bytes are handed out, the rest by the next reads.
					if (len == 0) {
						blockLen = this.read(aesBlock, 0, InternalZipConstants.AES_BLOCK_SIZE);
						blockPos = 0;
						return blockLen <= 0 ? blockLen : this.read(buff, offset, rem);
					}
				}
			}
		}
		
		// After a short read in a split archive, the stream is closed and reconnects at its
		// position. The rest of the data is then read into the buffer after the bytes already
		// received. (zip4j would go on in the next part file; this stream has only the one file.)
		synchronized (stream){
			lastReadCount = stream.read(buff, offset, len);
			
			if (lastReadCount < len && unzipEngine.getZipModel().isSplitArchive()) {
				stream.close();
				
				//pad readCount in case the read before reopen returned less than 0
				if (lastReadCount<0){
					lastReadCount = 0;
				}
				
				int realRead = stream.read(buff, offset + lastReadCount,
						len-lastReadCount);
				if (realRead>0){
					lastReadCount += realRead;
				}
			}
		}
		
		//decrypt the bytes if encrypted
		if(lastReadCount > 0){
			if (decrypter != null) {
				try {
					decrypter.decryptData(buff, offset, lastReadCount);
				} catch (ZipException e) {
					throw sneakyThrow(new IOException(e.getMessage()));
				}
			}
	
			// Position advances only by the bytes actually read and decrypted.
			position += lastReadCount;
		}
		
		//verify the AES authentication bytes at the end of the entry
		if (position >= limit) {
			checkAuthentication();
		}

		return lastReadCount;
	}

	protected void checkAuthentication() {

		if (!aesEncrypted || decrypter == null || !(decrypter instanceof AESDecrypter)) {
			return;
		}

		//other wise already authenticated
		if (((AESDecrypter) decrypter).getStoredMac() != null) {
			return;
		}

		// The AES authentication code is the 10 bytes that follow the entry data.
		byte b[] = new byte[InternalZipConstants.AES_AUTH_LENGTH];
		int count = stream.read(b);
		if (count != InternalZipConstants.AES_AUTH_LENGTH) {

			if (unzipEngine.getZipModel().isSplitArchive()) {
				stream.close();
				if (count < 0) {
					count = 0;
				}
				stream.read(b, count, InternalZipConstants.AES_AUTH_LENGTH - count);
			} else {
				throw sneakyThrow(new IOException("Error occured while reading stored AES authentication bytes"));
			}
		}
		
		//store the authentication bytes; zip4j checks them against the computed ones later
		((AESDecrypter) unzipEngine.getDecrypter()).setStoredMac(b);
	}

	/**
	 * Clamps n to the bytes left in the entry, so this returns 0 at the end. The skipped bytes are
	 * read and decrypted, so the stream and the decrypter stay in step.
	 */
	public long skip(long n) {
		if (n < 0) {
			throw new IllegalArgumentException();
		}

		if (n > available()) {
			n = available();
		}

		try {
			return super.skip(n);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void close() {
		stream.close();
	}

	public UnzipEngine getUnzipEngine() {
		return unzipEngine;
	}

	//rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}

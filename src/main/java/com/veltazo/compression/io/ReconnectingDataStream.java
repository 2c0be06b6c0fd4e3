/*
 * Reads one FTP file in order while keeping a byte position that outlives each connection. seek
 * only records the target and drops any open transfer; the next read calls getStream, which sets
 * the FTP restart offset to that position and retrieves the file again. The wrapper built in
 * getStream adds every byte it reads or skips to position, so a close and reopen resumes where the
 * consumer stopped. Each method rethrows a checked IOException unchanged through sneakyThrow
 * without declaring it.
 */
package com.veltazo.compression.io;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import org.apache.commons.net.ftp.FTPClient;

/**
 * Read-only DataInput over one named file of an FTP server. The underlying stream opens lazily at
 * the current position and is dropped on seek or close. Every write method throws
 * UnsupportedOperationException. RAR volumes on FTP are read through it (remote/VolumeStream).
 */
public class ReconnectingDataStream implements DataInput, DataOutput {
	
	final FTPClient client;
	final String fileName;
	final long size;
	/**
	 * Read only by close, where 2 selects closeStreams and any other value selects
	 * closeAfterRelease.
	 */
	final int mode;
	private InputStream openStream(String fn, int mode) throws IOException {
		// Commons-net returns null here when the data connection cannot be opened, and getStream
		// turns that null into an exception.
		InputStream is = client.retrieveFileStream(fn);
		if (is == null) {
			return null;
		}
		return new BufferedInputStream(is, 4096);
	}

	private InputStream openStreamAt(String fileName, long position) throws IOException {
		// The restart offset makes the server begin the next transfer at this byte, so a reconnect
		// does not read the file from its start again.
		client.setRestartOffset(position);
		return openStream(fileName, 1);
	}

	/**
	 * No connection is made here; the first read opens the transfer at position 0.
	 */
	public ReconnectingDataStream(FTPClient client, String fileName,long size, int mode) {
		this.client = client;
		this.fileName = fileName;
		this.size = size;
		this.mode = mode;

	}
	public long getSize() {
		return size;
	}

	

	/**
	 * Null whenever no transfer is open; seek, close and the close helpers set it back to null.
	 */
	DataInputStream dataStream;

	BufferedInputStream bufferedStream;
	
	public long getPosition() {
		return position;
	}

	/**
	 * Offset in the file of the next byte the consumer will get, and the offset a new connection
	 * starts from.
	 */
	long position;

	public void seek(long position) {
		// Seeking to the current position keeps the open transfer instead of paying for a
		// reconnect.
		if (position == this.position) {
			return;
		}
		// A negative target is clamped, so seek(-5) leaves position at 0.
		if (position < 0) {
			position = 0;
		}
		// The old transfer must go before position changes, or later reads would go on from the
		// old offset while position claimed the new one.
		if (dataStream != null) {
			close();
		}
		this.position = position;

	}

	/**
	 * Opens the stream only on first use after a seek or close. If the client returns no stream,
	 * this throws NullPointerException("connect fail").
	 */
	private DataInputStream getStream() throws IOException {
		if (dataStream != null) {
			return dataStream;
		}
		InputStream is = openStreamAt(fileName, position);
		if (is != null) {
			bufferedStream = new BufferedInputStream(is, 10240);
			dataStream = new DataInputStream(new FilterInputStream(
					bufferedStream) {

				// These overrides add the number of bytes actually returned to position, so
				// getPosition follows the consumer. An end-of-stream result of -1 leaves position
				// unchanged. Skipped bytes (skipBytes) count as well.
				@Override
				public long skip(long n) {
					try {
						// super.skip may skip fewer than n bytes, so only the count it returns is
						// added.
						long s = super.skip(n);
						position += s;
						return s;
					} catch (IOException e) {
						throw sneakyThrow(e);
					}
				}

				@Override
				public int read() {
					try {
						int b = super.read();
						if (b > -1) {
							position++;
						}
						return b;
					} catch (IOException e) {
						throw sneakyThrow(e);
					}
				}

				@Override
				public int read(byte[] b) {
					try {
						int a = super.read(b);
						if (a > -1) {
							position += a;
						}
						return a;
					} catch (IOException e) {
						throw sneakyThrow(e);
					}
				}

				@Override
				public int read(byte[] b, int off, int len) {
					try {
						int a = super.read(b, off, len);
						if (a > -1) {
							position += a;
						}
						return a;
					} catch (IOException e) {
						throw sneakyThrow(e);
					}
				}

				// Closing the wrapper goes through the outer close, so the client is released and
				// the fields are cleared as well.
				@Override
				public void close() {
					ReconnectingDataStream.this.close();
				}
			});

		} else {
			throw new NullPointerException("connect fail");
		}
		return dataStream;
	}

	public boolean readBoolean() {
		try {
			return getStream().readBoolean();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public byte readByte() {
		try {
			return getStream().readByte();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public char readChar() {
		try {
			return getStream().readChar();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public double readDouble() {
		try {
			return getStream().readDouble();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public float readFloat() {
		try {
			return getStream().readFloat();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * DataInputStream throws EOFException if the file ends before b is full; it reaches the caller
	 * unchecked.
	 */
	public void readFully(byte[] b) {
		try {
			getStream().readFully(b);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void readFully(byte[] b, int off, int len) {
		try {
			getStream().readFully(b, off, len);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public int readInt() {
		try {
			return getStream().readInt();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Always throws, whatever the stream state.
	 */
	public String readLine() {
		throw new UnsupportedOperationException("deprecated");
	}

	public long readLong() {
		try {
			return getStream().readLong();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public short readShort() {
		try {
			return getStream().readShort();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public int readUnsignedByte() {
		try {
			return getStream().readUnsignedByte();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public int readUnsignedShort() {
		try {
			return getStream().readUnsignedShort();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public String readUTF() {
		try {
			return getStream().readUTF();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Goes through the wrapper's skip, so skipped bytes move position too.
	 */
	public int skipBytes(int n) {
		try {
			return getStream().skipBytes(n);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void write(byte[] b) {
		throw new UnsupportedOperationException();
	}

	public void write(byte[] b, int off, int len) {
		throw new UnsupportedOperationException();
	}

	public void write(int b) {
		throw new UnsupportedOperationException();
	}

	public void writeBoolean(boolean v) {
		throw new UnsupportedOperationException();
	}

	public void writeByte(int v) {
		throw new UnsupportedOperationException();
	}

	public void writeBytes(String s) {
		throw new UnsupportedOperationException();
	}

	public void writeChar(int v) {
		throw new UnsupportedOperationException();
	}

	public void writeChars(String s) {
		throw new UnsupportedOperationException();
	}

	public void writeDouble(double v) {
		throw new UnsupportedOperationException();
	}

	public void writeFloat(float v) {
		throw new UnsupportedOperationException();
	}

	public void writeInt(int v) {
		throw new UnsupportedOperationException();
	}

	public void writeLong(long v) {
		throw new UnsupportedOperationException();
	}

	public void writeShort(int v) {
		throw new UnsupportedOperationException();
	}

	public void writeUTF(String s) {
		throw new UnsupportedOperationException();
	}

	/**
	 * At the end of the file this returns -1 and position stays as it was.
	 */
	public int read(byte[] buf) {
		try {
			return getStream().read(buf);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public int read() {
		try {
			return getStream().read();
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public int read(byte[] buf, int off, int len) {
		try {
			return getStream().read(buf, off, len);
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
	}

	public void close() {
		//mode 2 closes the streams before releasing the client, other modes release it first
		if (mode == 2) {
			closeStreams();
		} else {
			closeAfterRelease();
		}
	}

	/**
	 * Transfer first, control connection second: the local streams are closed, then the transfer
	 * is aborted.
	 */
	public void closeStreams() {
		try {
			if (dataStream != null) {
				BufferedInputStream tmp = bufferedStream;
				// Each field is cleared before its stream is closed. Closing the DataInputStream
				// calls the outer close again, which then finds dataStream null and returns
				// instead of recursing.
				bufferedStream = null;
				tmp.close();
				DataInputStream tmp2 = dataStream;
				dataStream = null;
				tmp2.close();
				// abort stops the running transfer, and completePendingCommand reads the server's
				// final reply so the control connection can take the next command.
				client.abort();
				client.completePendingCommand();
			}
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}

	/**
	 * Same cleanup as closeStreams with the steps reversed: abort and completePendingCommand run
	 * before the local streams are closed.
	 */
	public void closeAfterRelease() {
		try {
			if (dataStream != null) {
				client.abort();
				client.completePendingCommand();
				BufferedInputStream tmp = bufferedStream;
				bufferedStream = null;
				tmp.close();
				DataInputStream tmp2 = dataStream;
				dataStream = null;
				tmp2.close();
			}
		} catch (IOException ex) {
			throw sneakyThrow(ex);
		}
	}

	public boolean isAvailable() {
		try {
			// This may open a new transfer at position, so a true result leaves a connection open.
			getStream().available();
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	//rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}

}

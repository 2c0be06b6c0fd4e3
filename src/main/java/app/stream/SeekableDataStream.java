/*
 * Presents an ArchiveFileSource as a random-access stream that implements both DataInput and
 * DataOutput, tracking its own byte cursor rather than one kept by the volume. The constructor
 * opens the volume. Each bulk read or write splits its range into chunks within the session's size
 * limits and sends one request per chunk at the current cursor. The cursor then advances by the
 * byte count the volume reports. Typed values pass through a shared eight-byte scratch buffer
 * encoded and decoded by ByteCodec. Reads and writes reopen the volume if it has been closed, and
 * close() closes it.
 */
package app.stream;

import app.codec.ByteCodec;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.EOFException;
import java.io.IOException;
import java.io.UTFDataFormatException;

public class SeekableDataStream implements DataInput, DataOutput {

    /**
     * Set once from the mode string and reused whenever the volume has to be reopened.
     */
    private int mode;
    private ArchiveFileSource volume;

    /**
     * Byte offset for the next read or write, sent in every request; only this class moves it, and
     * setPosition or skipBytes can place it anywhere.
     */
    private long position;

    private int openFlags;
    private int options;

    /**
     * Largest byte count sent in one request, the session limit less 70, so larger transfers are
     * split into several requests.
     */
    private int maxReadChunk;
    private int maxWriteChunk;

    /**
     * Shared by every single-value read and write, so it holds only the most recent value.
     */
    private byte[] scratch;
    /**
     * Receives the byte count of each write and is created only in "rw" mode.
     */
    private IoResult writeResult;

    public SeekableDataStream(ArchiveFileSource file, String str) {

        this.openFlags=0;
        this.options=0;

        this.scratch=new byte[8];
        this.writeResult=null;
        this.volume=file;
        // Only "r" and "rw" are accepted; any other string is rejected before the volume is
        // opened.
        if(str.equals("r")) {
            this.mode=17;
        } else if(str.equals("rw")) {
            this.mode=23;
            this.writeResult=new IoResult();
            this.options=2114;
            this.openFlags=3;
        }
        else {
            throw new IllegalArgumentException("Invalid mode");
        }
        // The open flags and options are nonzero only in "rw"; reopening later in read or write
        // passes 0 for the flags.
        this.volume.open(this.mode,this.openFlags,128,this.options);
        this.maxReadChunk=this.volume.share.session.limits.maxReadSize-70;
        this.maxWriteChunk=this.volume.share.session.limits.maxWriteSize-70;
        this.position=0;
    }

    public int read() {
        if(this.read(this.scratch,0,1)==-1) return -1;
        return (this.scratch[0]&0xff);
    }

    public int readBytes(byte[] bytes) {
        return this.read(bytes,0,bytes.length);
    }

    /**
     * Returns the number of bytes read, 0 when length is not positive, and -1 only if the first
     * chunk yields nothing.
     */
    public int read(byte[] bytes, int offset, int length) {
        if(length<=0) return 0;
        long startPosition = this.position;
        if (!this.volume.isOpen()) {
            this.volume.open(this.mode, 0, 128, this.options);
        }
        ReadBuffer readBuffer = new ReadBuffer(bytes,offset);
        int maxSize;
        int readSize;
        // For example, with maxReadChunk 1000 and length 2500, it requests 1000, 1000 and then
        // 500. A chunk that returns fewer bytes than asked ends the loop early with the partial
        // total.
        do {
            if (length > this.maxReadChunk) {
                maxSize = this.maxReadChunk;
            } else {
                maxSize = length;
            }
            this.volume.sendRead(new ReadRequest(this.volume.fileId, this.position, maxSize, null), readBuffer);
            readSize = readBuffer.received;
            if (readSize > 0) {
                this.position += (long)readSize;
                length -= readSize;
                readBuffer.offset += readSize;
                continue;
            } else {
                // An empty chunk after earlier progress returns the bytes already read, so end of
                // data is reported as -1 only on the next call.
                return (int)((long)(this.position - startPosition > 0 ? this.position - startPosition : -1));
            }
        }while(length > 0 && readSize == maxSize);
        return (int)((long)(this.position - startPosition));
    }

    @Override
    public final void readFully(byte[] buffer) throws IOException {
        this.readFully(buffer,0,buffer.length);
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        // Calls read repeatedly, because one call can return fewer bytes than requested. It fails
        // only when a call reports -1 before the range is filled.
        while(length>0) {
            int c = this.read(buffer,offset,length);
            if(c < 0) {
                throw new EOFException();
            }
            offset+=c;
            length-=c;
        }
    }

    @Override
    public int skipBytes(int i) {
        // Moves the cursor without contacting the volume, so the result always equals i and is not
        // limited by the file's length.
        if(i>0) {
            this.position+=i;
            return i;
        }
        return 0;
    }

    @Override
    public void write(int i) {
        this.scratch[0]=(byte)i;
        this.write(this.scratch,0,1);
    }

    @Override
    public void write(byte[] bytes) {
        this.write(bytes,0, bytes.length);
    }

    @Override
    public void write(byte[] bytes, int offset, int length) {
        if(length<=0) return;
        if(!this.volume.isOpen()) {
            this.volume.open(this.mode,0, 128, this.options);
        }
        // Each pass advances the cursor, offset and remaining length by the count in writeResult,
        // so a short write is retried from where it stopped.
        do {
            int referenceSize;
            if(length>this.maxWriteChunk) {
                referenceSize = this.maxWriteChunk;
            } else {
                referenceSize = length;
            }
            this.volume.sendWrite(new WriteRequest(this.volume.fileId,this.position,length-referenceSize,bytes,offset,referenceSize,null),this.writeResult);
            this.position+=this.writeResult.count;
            length=(int)(length-this.writeResult.count);
            offset=(int)(offset+this.writeResult.count);
        } while(length>0);
    }

    public long getPosition() {
        return this.position;
    }

    public void setPosition(long pos) {
        this.position = pos;
    }

    /**
     * Taken from the volume, not from the cursor, which may lie past this value.
     */
    public long getLength() {
        return this.volume.length();
    }

    public void close() {
        this.volume.close();
    }

    @Override
    public final boolean readBoolean() throws IOException {
        if(this.read(this.scratch, 0 ,1)<0) throw new BookException("EOF");
        return (this.scratch[0]!=0);
    }

    @Override
    public final byte readByte() throws IOException {
        if(this.read(this.scratch, 0 ,1)<0) throw new BookException("EOF");
        return (this.scratch[0]);
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        if(this.read(this.scratch, 0 ,1)<0) throw new BookException("EOF");
        return (this.scratch[0]&0xFF);
    }

    @Override
    public final short readShort() throws IOException {
        this.readFully(this.scratch,0,2);
        return ByteCodec.getShort(this.scratch,0);
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        this.readFully(this.scratch,0,2);
        return ByteCodec.getShort(this.scratch,0)&0xFFFF;
    }

    @Override
    public final char readChar() throws IOException {
        this.readFully(this.scratch,0,2);
        return (char)ByteCodec.getShort(this.scratch,0);
    }

    @Override
    public final int readInt() throws IOException {
        this.readFully(this.scratch,0,4);
        return ByteCodec.getInt(this.scratch,0);
    }

    @Override
    public final long readLong() throws IOException {
        this.readFully(this.scratch,0,8);
        return ByteCodec.getLong(this.scratch,0);
    }

    @Override
    public final float readFloat() throws IOException {
        this.readFully(this.scratch,0,4);
        return ByteCodec.getFloat(this.scratch,0);
    }

    @Override
    public final double readDouble() throws IOException {
        this.readFully(this.scratch,0,8);
        return ByteCodec.getDouble(this.scratch,0);
    }

    @Override
    public final String readLine() {
        // Each byte becomes one char with no decoding, so only single-byte text reads correctly.
        StringBuffer stringBuffer = new StringBuffer();
        int c = -1;
        boolean eof = false;
        while(!eof) {
            c=this.read();
            switch(c) {
                case -1:
                case '\n':
                    eof = true;
                    break;
                case '\r':
                    eof = true;
                    // a lone CR ends the line; step back unless it is followed by LF
                    long cur=this.position;
                    if(this.read()!='\n') {
                        this.position=cur;
                    }
                    break;
                default:
                    stringBuffer.append((char)c);
                    break;
            }
        }
        // Returns null only when end of data is hit before any character; a last line without a
        // terminator is still returned.
        if(c==-1&&stringBuffer.length()==0) {
            return null;
        }
        return stringBuffer.toString();
    }

    @Override
    public final String readUTF() throws IOException {
        // Reads the two-byte length prefix written by writeUTF, then exactly that many encoded
        // bytes.
        int size= this.readUnsignedShort();
        byte[] b=new byte[size];
        this.readFully(b,0,size);
        try {
            return ByteCodec.decodeUtf(b,0,size);
        } catch (IOException e) {
            throw new BookException("",e);
        }
    }

    @Override
    public final void writeBoolean(boolean b) {
        this.scratch[0]=(byte)(b?1:0);
        this.write(this.scratch,0,1);
    }

    @Override
    public final void writeByte(int i) {
        this.scratch[0]=(byte)i;
        this.write(this.scratch, 0 ,1);
    }

    @Override
    public final void writeShort(int i) {
        ByteCodec.putShort((short)i,this.scratch,0);
        this.write(this.scratch,0 ,2);
    }

    @Override
    public final void writeChar(int i) {
        ByteCodec.putShort((short)i,this.scratch,0);
        this.write(this.scratch,0 ,2);
    }

    @Override
    public final void writeInt(int i) {
        ByteCodec.putInt(i,this.scratch,0);
        this.write(this.scratch,0,4);
    }

    @Override
    public final void writeLong(long l) {
        ByteCodec.putLong(l,this.scratch,0);
        this.write(this.scratch,0,8);
    }

    @Override
    public final void writeFloat(float f) {
        ByteCodec.putFloat(f,this.scratch,0);
        this.write(this.scratch,0,4);
    }

    @Override
    public final void writeDouble(double d) {
        ByteCodec.putDouble(d,this.scratch,0);
        this.write(this.scratch,0,8);
    }

    @Override
    public final void writeBytes(String s) {
        // one byte per char, its low eight bits
        byte[] bytes=new byte[s.length()];
        // Uses the deprecated String.getBytes overload, which keeps the low eight bits of each
        // char.
        s.getBytes(0, s.length(), bytes, 0);
        this.write(bytes,0, bytes.length);
    }

    @Override
    public final void writeChars(String str) {
        int str_size=str.length();
        int bytelen=str_size*2;
        byte[] bytes=new byte[bytelen];
        char[]chars=new char[str_size];
        str.getChars(0, str_size,chars,0);
        int i=0;
        // Writes each char high byte first; for example 'A' (0x0041) becomes 0x00, 0x41.
        for (int i2 = 0; i2 < str_size; i2++) {
            int i3 = i + 1;
            bytes[i] = (byte)(chars[i2] >>> 8);
            i = i3 + 1;
            bytes[i3] = (byte)(chars[i2] >>> 0);
        }
        this.write(bytes,0,bytelen);
    }

    @Override
    public final void writeUTF(String str) throws IOException {
        int length = str.length();
        int bytelen=0;
        // Counts one byte for chars up to 0x7F, two up to 0x7FF and three above; for example "aé€"
        // counts 1+2+3 = 6.
        for (int i = 0; i < length; i++) {
            char c = str.charAt(i);
            if(c>'\u007f') {
                if(c>'\u07ff') {
                    bytelen+=3;
                } else {
                    bytelen+=2;
                }
            } else {
                bytelen++;
            }
        }
        // The length must fit the unsigned two-byte prefix; a longer string throws before anything
        // is written.
        if(bytelen>65535) {
            throw new UTFDataFormatException();
        }
        byte[] bArr=new byte[bytelen];
        // The prefix is written before the payload is encoded, so it lands on the volume ahead of
        // the encoded bytes.
        this.writeShort(bytelen);
        try {
            ByteCodec.encodeUtf(str,bArr,0,bytelen);
        } catch (IOException e) {
            throw new BookException("",e);
        }
        this.write(bArr,0,bytelen);
    }
}

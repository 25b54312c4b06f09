/*
 * Turns a pair of resources into an LCDUI Image. The palette file holds a format byte, a colour
 * count, a bit depth and three bytes per colour, and the index file holds width, height and image
 * data. readResources fills the instance fields, then buildImage writes a complete indexed PNG
 * into memory: signature, header, palette, the fixed trnsChunk bytes, image data and the end
 * chunk. It computes a CRC for the header, palette and data chunks, then decodes the bytes with
 * Image.createImage. If the palette file's first byte cannot be read, the index file is loaded as
 * an ordinary image resource instead.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class PngResourceLoader {
    /**
     * Static arrays are shared by every load and only written in the static initializer; per-image
     * values live in instance fields, and each loadImage call uses a fresh instance.
     */
    private static byte[] pngSignature;
    private static byte[] ihdrType;
    /**
     * Four raw bytes copied straight from the index file into the header chunk, so the file must
     * store them in PNG's big-endian order.
     */
    private byte[] imageWidth;
    private byte[] imageHeight;
    private byte bitDepth;
    /**
     * Only compared with -1, the marker that selects the plain-resource fallback.
     */
    private int formatCode;
    private int colorCount;
    private static byte[] colorType;
    private int ihdrCrc;
    /**
     * Three bytes per colour, so a colorCount of 16 gives 48; it is written as the palette chunk's
     * length field.
     */
    private int paletteLength;
    private byte[] plteType;
    private byte[] paletteData;
    private int paletteCrc;
    private byte[] trnsChunk;
    /**
     * Used both as the data chunk's length field and as the size of idatData, so the two always
     * agree.
     */
    private int dataLength;
    private byte[] idatType;
    private byte[] idatData;
    private int idatCrc;
    private static byte[] iendChunk;

    static {
        // The eight-byte signature a PNG stream must begin with.
        pngSignature = new byte[]{-119, 80, 78, 71, 13, 10, 26, 10};
        // Eight bytes holding the header chunk's length and type fields together, which is why
        // buildImage copies only bytes 4–7 into the CRC input.
        ihdrType = new byte[8];
        ihdrType[3] = 13;
        ihdrType[4] = 73;
        ihdrType[5] = 72;
        ihdrType[6] = 68;
        ihdrType[7] = 82;
        colorType = new byte[4];
        colorType[0] = 3;
        // A complete 12-byte closing chunk, written verbatim with no CRC computed at run time.
        iendChunk = new byte[12];
        iendChunk[4] = 73;
        iendChunk[5] = 69;
        iendChunk[6] = 78;
        iendChunk[7] = 68;
        iendChunk[8] = -82;
        iendChunk[9] = 66;
        iendChunk[10] = 96;
        iendChunk[11] = -126;
    }

    public PngResourceLoader() {
        plteType = new byte[]{80, 76, 84, 69};
        // A complete 13-byte chunk written verbatim between the palette and data chunks; it does
        // not depend on the palette size.
        trnsChunk = new byte[13];
        trnsChunk[3] = 1;
        trnsChunk[4] = 116;
        trnsChunk[5] = 82;
        trnsChunk[6] = 78;
        trnsChunk[7] = 83;
        trnsChunk[9] = 64;
        trnsChunk[10] = -26;
        trnsChunk[11] = -40;
        trnsChunk[12] = 102;
        idatType = new byte[]{73, 68, 65, 84};
    }

    /**
     * Uses basePath + ".p" as the palette file and basePath + ".i" as the index data; an
     * IOException yields null, so callers must check for null.
     */
    protected static Image loadImage(String basePath) {
        try {
            return new PngResourceLoader().buildImage(new StringBuffer(String.valueOf(basePath)).append(".p").toString(),
                    new StringBuffer(String.valueOf(basePath)).append(".i").toString());
        } catch (IOException ex) {
            return null;
        }
    }

    /**
     * Builds the same ".p" and ".i" paths from basePath as the one-argument overload.
     */
    protected static Image loadImage(String basePath, int index) {
        try {
            return new PngResourceLoader().buildImage(new StringBuffer(String.valueOf(basePath)).append(".p").toString(), new StringBuffer(String.valueOf(basePath)).append(".i").toString());
        } catch (IOException ex) {
            return null;
        }
    }

    // Assembles an indexed-colour PNG in memory from the palette file and the raw image data file.
    private Image buildImage(String paletteFilePath, String indexDataFilePath) throws IOException {
        Image result;
        // Must run first: it sets formatCode and, unless it falls back, every field the chunks
        // below read.
        this.readResources(paletteFilePath, 0, indexDataFilePath);
        if (this.formatCode == -1) {
            // The index path is passed to Image.createImage as a resource name, so in this case
            // that file must be a standard image format.
            result = Image.createImage(indexDataFilePath);
        } else {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DataOutputStream dataStream = new DataOutputStream(outputStream);
            dataStream.write(pngSignature);
            dataStream.write(ihdrType);
            dataStream.write(this.imageWidth);
            dataStream.write(this.imageHeight);
            dataStream.writeByte(this.bitDepth);
            dataStream.write(colorType);
            // The CRC covers the chunk type plus its data: 4 type bytes + 4 width + 4 height + 1
            // bit depth + 4 trailing bytes = 17.
            byte[] ihdrBuffer = new byte[17];
            System.arraycopy(ihdrType, 4, ihdrBuffer, 0, 4);
            System.arraycopy(this.imageWidth, 0, ihdrBuffer, 4, 4);
            System.arraycopy(this.imageHeight, 0, ihdrBuffer, 8, 4);
            ihdrBuffer[12] = this.bitDepth;
            System.arraycopy(colorType, 0, ihdrBuffer, 13, 4);
            this.ihdrCrc = Crc32.crc32(ihdrBuffer, 0, ihdrBuffer.length);
            dataStream.writeInt(this.ihdrCrc);
            // Palette chunk: length, type, colorCount*3 colour bytes, then a CRC over type plus
            // data, built the same way as the header's.
            dataStream.writeInt(this.paletteLength);
            dataStream.write(this.plteType);
            dataStream.write(this.paletteData);
            byte[] paletteBuffer = new byte[this.paletteData.length + 4];
            System.arraycopy(this.plteType, 0, paletteBuffer, 0, 4);
            System.arraycopy(this.paletteData, 0, paletteBuffer, 4, this.paletteData.length);
            this.paletteCrc = Crc32.crc32(paletteBuffer, 0, paletteBuffer.length);
            dataStream.writeInt(this.paletteCrc);
            dataStream.write(this.trnsChunk);
            // idatData is copied unchanged, so the index file must already hold the compressed
            // image stream that PNG expects in its data chunk.
            dataStream.writeInt(this.dataLength);
            dataStream.write(this.idatType);
            dataStream.write(this.idatData);
            byte[] idatBuffer = new byte[this.idatData.length + 4];
            System.arraycopy(this.idatType, 0, idatBuffer, 0, 4);
            System.arraycopy(this.idatData, 0, idatBuffer, 4, this.idatData.length);
            this.idatCrc = Crc32.crc32(idatBuffer, 0, idatBuffer.length);
            dataStream.writeInt(this.idatCrc);
            dataStream.write(iendChunk);
            dataStream.flush();
            byte[] pngBytes = outputStream.toByteArray();
            result = Image.createImage(pngBytes, 0, pngBytes.length);
        }
        return result;
    }

    // An unreadable palette file marks the image as a plain PNG resource (formatCode -1).
    private void readResources(String paletteFilePath, int index, String indexDataFilePath) throws IOException {
        DataInputStream input = GameUtil.openResource(paletteFilePath);
        try {
            // Any exception type on this first read selects the fallback, not only IOException.
            this.formatCode = input.readByte();
        } catch (Exception ex) {
            this.formatCode = -1;
            return;
        }
        // Palette layout after the format byte: an unsigned colour count (0–255), one bit-depth
        // byte, then three bytes per colour.
        this.colorCount = input.readUnsignedByte();
        this.bitDepth = input.readByte();
        this.paletteLength = this.colorCount * 3;
        input.skip(0L);
        this.paletteData = new byte[this.paletteLength];
        input.read(this.paletteData);
        input.close();
        input = GameUtil.openResource(indexDataFilePath);
        // Index file layout: 4 width bytes, 4 height bytes, then the data-chunk payload filling
        // the rest of the file.
        this.imageWidth = new byte[4];
        input.read(this.imageWidth);
        this.imageHeight = new byte[4];
        input.read(this.imageHeight);
        // available() is taken as the remaining payload size; for example, a 1008-byte file leaves
        // 1000 bytes of data after the 8 header bytes.
        this.dataLength = input.available();
        this.idatData = new byte[this.dataLength];
        input.read(this.idatData);
        input.close();
    }
}

// Stand-in for the app's REST backend: the files it serves, made from the plain files in
// stubs/server/data (zips, AES encryption with a device's DRM password, the DRM password's RSA
// encryption with the device's public key, tone WAVs, certificate PDFs).
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Media {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int IV_LENGTH = 16;

    private Media() {
    }

    /**
     * A new DRM password: 32 hexadecimal characters, whose bytes are the AES-256 key of the
     * device's files (the app uses the password's bytes as the key as they are).
     */
    static String newDrmPassword() {
        return randomHex(16);
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    /** The bytes as lower-case hexadecimal, two characters each. */
    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }

    /**
     * The device's public key from its Base64 X.509 form, as the app sends it.
     */
    static PublicKey readPublicKey(String base64) throws GeneralSecurityException {
        byte[] der = Base64.getMimeDecoder().decode(base64);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }

    /**
     * Base64 (one line) of the text encrypted with RSA and PKCS#1 v1.5 padding.
     */
    static String rsaEncrypt(PublicKey key, String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * AES/CBC/PKCS5Padding with the password's bytes as key; the 16-byte random IV comes first.
     */
    static byte[] aesEncrypt(String password, byte[] data) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
            byte[] enc = cipher.doFinal(data);
            byte[] out = new byte[IV_LENGTH + enc.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
            return out;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("AES encryption failed", e);
        }
    }

    /**
     * Zips the files under the folder (paths relative to it, sorted, "mimetype" first and stored
     * uncompressed as EPUB wants); files the filter picks are AES-encrypted with the password.
     */
    static byte[] zipFolder(Path folder, Predicate<String> encrypt, String password) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).collect(Collectors.toList());
        }
        List<String> names = new ArrayList<>();
        for (Path p : files) {
            names.add(folder.relativize(p).toString().replace('\\', '/'));
        }
        names.sort((a, b) -> a.equals("mimetype") ? -1 : b.equals("mimetype") ? 1 : a.compareTo(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            for (String name : names) {
                byte[] data = Files.readAllBytes(folder.resolve(name));
                if (password != null && encrypt.test(name)) {
                    data = aesEncrypt(password, data);
                }
                ZipEntry entry = new ZipEntry(name);
                if (name.equals("mimetype")) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    entry.setMethod(ZipEntry.STORED);
                    entry.setSize(data.length);
                    entry.setCompressedSize(data.length);
                    entry.setCrc(crc.getValue());
                }
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        return bos.toByteArray();
    }

    /**
     * A zip holding one file under the given name.
     */
    static byte[] zipOne(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(data);
            zip.closeEntry();
        }
        return bos.toByteArray();
    }

    /**
     * A mono 16-bit PCM WAV at 8 kHz: a sine tone of the given frequency, faded in and out.
     */
    static byte[] toneWav(int hertz, double seconds) {
        int rate = 8000;
        int samples = (int) (rate * seconds);
        ByteBuffer buf = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2)
                .put("WAVE".getBytes(StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        int fade = rate / 20;
        for (int i = 0; i < samples; i++) {
            double envelope = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            double v = Math.sin(2 * Math.PI * hertz * i / rate) * envelope * 0.4;
            buf.putShort((short) Math.round(v * Short.MAX_VALUE));
        }
        return buf.array();
    }

    /**
     * A one-page PDF (Letter, Helvetica, WinAnsi) with the given lines of text, the first one
     * larger as a title.
     */
    static byte[] textPdf(List<String> lines) {
        Charset cp1252 = Charset.forName("windows-1252");
        StringBuilder content = new StringBuilder("BT\n");
        int y = 720;
        for (int i = 0; i < lines.size(); i++) {
            int size = i == 0 ? 22 : 13;
            content.append("/F1 ").append(size).append(" Tf 1 0 0 1 72 ").append(y).append(" Tm (")
                    .append(pdfEscape(lines.get(i))).append(") Tj\n");
            y -= i == 0 ? 40 : 22;
        }
        content.append("ET");
        byte[] stream = content.toString().getBytes(cp1252);
        List<byte[]> objects = new ArrayList<>();
        objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(ascii("<< /Type /Pages /Kids [3 0 R] /Count 1 >>"));
        objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>"));
        ByteArrayOutputStream s = new ByteArrayOutputStream();
        s.writeBytes(ascii("<< /Length " + stream.length + " >>\nstream\n"));
        s.writeBytes(stream);
        s.writeBytes(ascii("\nendstream"));
        objects.add(s.toByteArray());
        objects.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(ascii("%PDF-1.4\n"));
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(out.size());
            out.writeBytes(ascii((i + 1) + " 0 obj\n"));
            out.writeBytes(objects.get(i));
            out.writeBytes(ascii("\nendobj\n"));
        }
        int xref = out.size();
        StringBuilder tail = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) {
            tail.append(String.format("%010d 00000 n \n", off));
        }
        tail.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        out.writeBytes(ascii(tail.toString()));
        return out.toByteArray();
    }

    private static String pdfEscape(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}

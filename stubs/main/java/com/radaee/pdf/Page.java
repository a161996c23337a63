// Stand-in for Radaee PDF (com.radaee.pdf.Page): one page of a Document. RenderToBmp draws the page
// with PDFBox's PDFRenderer into a java.awt BufferedImage and copies the pixels into the Android
// bitmap; the page text (for search, selection and highlights) comes from PDFBox's PDFTextStripper,
// one entry per character with its box on the page.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Page {

    private final Document doc;
    private final int pageno;
    /** The page text, and per character its box {left, top, right, bottom} in points from the top-left (null for separators). */
    private String text;
    private List<float[]> boxes;

    Page(Document doc, int pageno) {
        this.doc = doc;
        this.pageno = pageno;
    }

    /** PDFBox needs no preparation before rendering; kept for callers. */
    public void RenderPrepare(Bitmap bmp) {
    }

    /**
     * Draws the page into bmp over what it holds, placed by mat (PDF points to pixels, y flipped).
     * Returns false when the page cannot be rendered.
     */
    public boolean RenderToBmp(Bitmap bmp, Matrix mat) {
        if (bmp == null || mat == null) return false;
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        BufferedImage image;
        float pageHeight;
        synchronized (doc) {
            if (doc.renderer == null) return false;
            pageHeight = doc.GetPageHeight(pageno);
            try {
                image = doc.renderer.renderImage(pageno, Math.abs(mat.sx), ImageType.ARGB);
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
        // The page's top-left corner: PDF y = pageHeight maps to sy * pageHeight + y0.
        float left = mat.x0;
        float top = mat.sy < 0 ? mat.y0 + mat.sy * pageHeight : mat.y0;
        int[] pixels = new int[w * h];
        bmp.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage target = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        target.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D g = target.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(image, Math.round(left), Math.round(top), image.getWidth(),
                Math.round(image.getHeight() * Math.abs(mat.sy) / Math.abs(mat.sx)), null);
        g.dispose();
        target.getRGB(0, 0, w, h, pixels, 0, w);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return true;
    }

    /** Loads the page text and the boxes of its characters. */
    public void ObjsStart() {
        if (text != null) return;
        StringBuilder sb = new StringBuilder();
        List<float[]> list = new ArrayList<>();
        synchronized (doc) {
            if (doc.pdf != null) {
                try {
                    PDFTextStripper stripper = new PDFTextStripper() {
                        @Override
                        protected void writeString(String s, List<TextPosition> positions) {
                            for (TextPosition tp : positions) {
                                float top = tp.getYDirAdj() - tp.getHeightDir();
                                float[] box = {tp.getXDirAdj(), top, tp.getXDirAdj() + tp.getWidthDirAdj(), tp.getYDirAdj()};
                                String u = tp.getUnicode();
                                for (int i = 0; u != null && i < u.length(); i++) {
                                    sb.append(u.charAt(i));
                                    list.add(box);
                                }
                            }
                        }

                        @Override
                        protected void writeWordSeparator() {
                            sb.append(' ');
                            list.add(null);
                        }

                        @Override
                        protected void writeLineSeparator() {
                            sb.append('\n');
                            list.add(null);
                        }
                    };
                    stripper.setSortByPosition(true);
                    stripper.setStartPage(pageno + 1);
                    stripper.setEndPage(pageno + 1);
                    stripper.getText(doc.pdf);
                } catch (IOException | RuntimeException e) {
                    sb.setLength(0);
                    list.clear();
                }
            }
        }
        text = sb.toString();
        boxes = list;
    }

    /** Number of characters of the page text (separators included). */
    public int ObjsGetCharCount() {
        ObjsStart();
        return text.length();
    }

    /** The page text from character from to character to, exclusive. */
    public String ObjsGetString(int from, int to) {
        ObjsStart();
        from = Math.max(0, from);
        to = Math.min(text.length(), to);
        return from < to ? text.substring(from, to) : "";
    }

    /** Box {left, top, right, bottom} in points from the page's top-left; null for a separator. */
    public float[] ObjsGetCharRect(int index) {
        ObjsStart();
        return index < 0 || index >= boxes.size() ? null : boxes.get(index);
    }

    /** The character whose box holds the point (points from the page's top-left), or -1. */
    public int ObjsGetCharIndex(float x, float y) {
        ObjsStart();
        for (int i = 0; i < boxes.size(); i++) {
            float[] b = boxes.get(i);
            if (b != null && x >= b[0] && x <= b[2] && y >= b[1] && y <= b[3]) return i;
        }
        return -1;
    }

    /**
     * Finds every occurrence of key in the page text; spaces in key match any run of white space.
     * Returns null for an empty key.
     */
    public Finder FindOpen(String key, boolean matchCase, boolean wholeWord) {
        if (key == null || key.trim().isEmpty()) return null;
        ObjsStart();
        StringBuilder regex = new StringBuilder();
        for (String part : key.trim().split("\\s+")) {
            if (regex.length() > 0) regex.append("\\s+");
            regex.append(Pattern.quote(part));
        }
        String expr = wholeWord ? "(?<![\\p{L}\\p{N}])" + regex + "(?![\\p{L}\\p{N}])" : regex.toString();
        int flags = matchCase ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        Matcher m = Pattern.compile(expr, flags).matcher(text);
        Finder finder = new Finder();
        while (m.find()) {
            finder.starts.add(m.start());
            finder.ends.add(m.end() - 1);
        }
        return finder;
    }

    public void Close() {
        text = null;
        boxes = null;
    }

    /** A PDF annotation of the page (the stand-in reads none from the file). */
    public static class Annotation {
    }

    /** The occurrences found by FindOpen, in reading order. */
    public static class Finder {
        private final List<Integer> starts = new ArrayList<>();
        private final List<Integer> ends = new ArrayList<>();

        public int GetCount() {
            return starts.size();
        }

        /** Index of the first character of occurrence i. */
        public int GetFirstChar(int i) {
            return starts.get(i);
        }

        /** Index of the last character of occurrence i. */
        public int GetLastChar(int i) {
            return ends.get(i);
        }

        public void Close() {
            starts.clear();
            ends.clear();
        }
    }
}

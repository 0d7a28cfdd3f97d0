// Stand-in for Minecraft 1.21.1's Font: a fixed plain metric (4 px for narrow characters, 6 px for the rest), no glyphs.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;

    private static int charWidth(int codePoint) {
        return " il.,'!".indexOf(codePoint) >= 0 ? 4 : 6;
    }

    public int width(String text) {
        if (text == null) return 0;
        return text.codePoints().map(Font::charWidth).sum();
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((position, style, codePoint) -> { width[0] += charWidth(codePoint); return true; });
        return width[0];
    }

    /** Word wrap: breaks at spaces (dropping them) and at line feeds; a word wider than the line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        Style style = text instanceof Component component ? component.getStyle() : Style.EMPTY;
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            int lineWidth = 0;
            for (String word : paragraph.split(" ", -1)) {
                int wordWidth = width(word);
                if (line.length() > 0 && lineWidth + charWidth(' ') + wordWidth <= maxWidth) {
                    line.append(' ').append(word);
                    lineWidth += charWidth(' ') + wordWidth;
                    continue;
                }
                if (line.length() > 0) { lines.add(FormattedCharSequence.forward(line.toString(), style)); line.setLength(0); lineWidth = 0; }
                // A word too wide for a line of its own is cut by characters.
                while (wordWidth > maxWidth) {
                    int end = 0, cut = 0;
                    while (end < word.length() && (end == 0 || cut + charWidth(word.codePointAt(end)) <= maxWidth)) {
                        cut += charWidth(word.codePointAt(end));
                        end += Character.charCount(word.codePointAt(end));
                    }
                    lines.add(FormattedCharSequence.forward(word.substring(0, end), style));
                    word = word.substring(end);
                    wordWidth = width(word);
                }
                line.append(word);
                lineWidth = wordWidth;
            }
            lines.add(FormattedCharSequence.forward(line.toString(), style));
        }
        return lines;
    }
}

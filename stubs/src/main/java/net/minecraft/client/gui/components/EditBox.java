// Stand-in for Minecraft 1.21.1's EditBox: a one-line text field with a cursor, a selection and a responder.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean isEditable = true;
    private int cursorPos;
    private int highlightPos;
    @Nullable
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) { this.responder = responder; }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) { value = value.substring(0, length); onValueChange(value); }
    }

    public int getMaxLength() { return maxLength; }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        highlightPos = cursorPos;
        onValueChange(value);
    }

    public String getValue() { return value; }

    public String getHighlighted() { return value.substring(Math.min(cursorPos, highlightPos), Math.max(cursorPos, highlightPos)); }

    public void setEditable(boolean editable) { isEditable = editable; }

    public boolean isEditable() { return isEditable; }

    public int getCursorPosition() { return cursorPos; }

    public void setCursorPosition(int position) { cursorPos = Math.max(0, Math.min(value.length(), position)); }

    public void moveCursorTo(int position) { setCursorPosition(position); highlightPos = cursorPos; }

    public void moveCursorToStart() { moveCursorTo(0); }

    public void moveCursorToEnd() { moveCursorTo(value.length()); }

    public void setHighlightPos(int position) { highlightPos = Math.max(0, Math.min(value.length(), position)); }

    /** Replaces the selection (or inserts at the cursor), keeping within the maximum length. */
    public void insertText(String text) {
        int start = Math.min(cursorPos, highlightPos), end = Math.max(cursorPos, highlightPos);
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) if (isAllowedChatCharacter(c)) allowed.append(c);
        int room = maxLength - value.length() + (end - start);
        String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
        value = value.substring(0, start) + inserted + value.substring(end);
        moveCursorTo(start + inserted.length());
        onValueChange(value);
    }

    /** Deletes the selection, or count characters after (positive) or before (negative) the cursor. */
    public void deleteChars(int count) {
        if (value.isEmpty()) return;
        if (highlightPos != cursorPos) { insertText(""); return; }
        int from = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(from, cursorPos), end = Math.max(from, cursorPos);
        if (start == end) return;
        value = value.substring(0, start) + value.substring(end);
        moveCursorTo(start);
        onValueChange(value);
    }

    private void onValueChange(String text) { if (responder != null) responder.accept(text); }

    private static boolean isAllowedChatCharacter(char c) { return c != '\u00a7' && c >= ' ' && c != 127; }

    public boolean canConsumeInput() { return visible && isFocused() && isEditable; }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) return false;
        boolean control = (modifiers & GLFW.GLFW_MOD_CONTROL) != 0, shift = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0;
        // Unlike Minecraft, Ctrl+C, Ctrl+V and Ctrl+X do nothing here, and Ctrl never moves or
        // deletes by word.
        switch (keyCode) {
            case GLFW.GLFW_KEY_A -> { if (!control) return false; moveCursorToEnd(); highlightPos = 0; }
            case GLFW.GLFW_KEY_BACKSPACE -> deleteChars(-1);
            case GLFW.GLFW_KEY_DELETE -> deleteChars(1);
            case GLFW.GLFW_KEY_LEFT -> { if (shift) setCursorPosition(cursorPos - 1); else moveCursorTo(cursorPos - 1); }
            case GLFW.GLFW_KEY_RIGHT -> { if (shift) setCursorPosition(cursorPos + 1); else moveCursorTo(cursorPos + 1); }
            case GLFW.GLFW_KEY_HOME -> { if (shift) setCursorPosition(0); else moveCursorToStart(); }
            case GLFW.GLFW_KEY_END -> { if (shift) setCursorPosition(value.length()); else moveCursorToEnd(); }
            default -> { return false; }
        }
        return true;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput() || !isAllowedChatCharacter(codePoint)) return false;
        insertText(Character.toString(codePoint));
        return true;
    }

    /** A click puts the cursor before the character under the mouse. */
    @Override
    public void onClick(double mouseX, double mouseY) {
        // Unlike Minecraft, neither a scroll offset nor Shift-click selection is taken into
        // account. For example, with value "hi", getX() 0 and mouseX 10.5, offset is 6: "h" is 6
        // wide, so position becomes 1, but "hi" is 10 wide, so the cursor stops at 1.
        int offset = (int) Math.floor(mouseX) - getX() - 4, position = 0;
        while (position < value.length() && font.width(value.substring(0, position + 1)) <= offset) position++;
        moveCursorTo(position);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        // Unlike Minecraft, there is no sprite border, cursor, selection highlight or hint, and
        // the whole value is drawn without scrolling to fit the box.
        graphics.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        graphics.drawString(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, isEditable ? 0xFFE0E0E0 : 0xFF707070);
    }
}

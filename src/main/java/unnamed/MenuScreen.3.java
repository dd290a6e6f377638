package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuScreen implements Updatable, Paintable
{
	public int menuState;

    public int amount;
    public int counterValue;
    public int confirmResult;
    public int keyRepeatTimer;
    public int activeTarget;
    public String captionText;
    public boolean active2;
    public boolean isHintShown;
    public boolean inSubmenu;
    public int charIndex;
    public WrappedText background = new WrappedText();
    public int direction;
    public int cursorPos;
    public Image backImage;
    public int crystalCost;
    public int actionCount;
    public String inputBuffer;
    public String inputText;
    public int visibleCount;
    public Cursor cursor = new Cursor(0);
    public int activeSlot;
    public int menuRow;
    public int menuY;
    public boolean cursorMoved;
    public static BorderedBox listBox = new BorderedBox();
    public boolean hideMenu;
    public int colCount;
    public WrappedText dialogText = new WrappedText();
    public boolean hasSelection;
    public int foodAmount;
    public int goldAmount;
    public int iconFrame;
    public static BorderedBox panelBox = new BorderedBox();
    public int visibleRows;
    public int itemCount;
    public ChoiceEntry[] items2;
    public int scrollTop;
    public String[] items = new String[0];
    public int lineHeight;
    public int charWidth;
    public int rowY;
    public int blinkTicks;
    public boolean canScrollV;
    public int maxScroll;
    public int infoScroll;
    public int infoY;
    public int gap;
    public int baseY;
    public int selectedIndex;
    public int blinkPos;
    public int blinkMax;

    private void drawOverlays()
    {
        if(Globals.paused)
        {
            // Each chat line takes lineHeight + 1 pixels. For example, 10 lines at lineHeight 11
            // is 120 pixels; in a 100-pixel panel the limit is 20. It is clamped to 0 when
            // everything fits.
            int maxChatScroll = Globals.chatHeight * (lineHeight + 1) - panelBox.innerHeight;
            if(maxChatScroll < 0)
            {
                maxChatScroll = 0;
            }
            // find the range of chat bubbles that are at least partly visible
            int firstBubble = -1;
            // lastBubble starts below firstBubble's -1, so when no bubble is visible the drawing
            // loop below runs zero times.
            int lastBubble = -2;
            int lineOffset = 0;
            int lineCount = 0;
            // The bound is inclusive, so chatBubbles must hold at least chatCount + 1 entries.
            for(int bubble = 0; bubble <= Globals.chatCount; bubble++)
            {
                int nextLineCount = lineCount + Globals.chatBubbles[bubble].lines.length;
                if(lineCount * (lineHeight + 1) - Globals.chatScroll < panelBox.innerHeight && (lineCount + nextLineCount) * (lineHeight + 1) - Globals.chatScroll > 0)
                {
                    if(firstBubble == -1)
                    {
                        firstBubble = bubble;
                        // lineOffset keeps the line count before the first visible bubble, so the
                        // drawing pass starts at the right height.
                        lineOffset = lineCount;
                    }
                    lastBubble = bubble;
                }
                lineCount = nextLineCount;
            }

            for(int bubble = firstBubble; bubble <= lastBubble; bubble++)
            {
                // The vertical offset is the bubble's top line in pixels minus the scroll.
                Globals.chatBubbles[bubble].draw(panelBox.bufferGraphics, 8, 1, infoY, panelBox.innerHeight, -Globals.chatScroll + lineOffset * (lineHeight + 1), 1, Globals.font);
                lineOffset += Globals.chatBubbles[bubble].lines.length;
            }

            // The arrow shows only while more chat lies below the scrolled view.
            if(Globals.chatScroll < maxChatScroll)
            {
                Globals.font.drawText(panelBox.bufferGraphics, ">", panelBox.innerWidth - charWidth, panelBox.innerHeight - lineHeight);
            }
            if(Globals.chatScroll > 0)
            {
                Globals.font.drawText(panelBox.bufferGraphics, "<", 0, 0);
            }
        }
        if(canScrollV)
        {
            panelBox.bufferGraphics.drawImage(backImage, -direction - 16 - 10, panelBox.innerHeight - crystalCost, 0);
            if(activeTarget + visibleCount - 2 < keyRepeatTimer - 1)
            {
                Globals.font.drawText(panelBox.bufferGraphics, ">", panelBox.innerWidth - charWidth, 0);
            }
            if(activeTarget >= 0)
            {
                Globals.font.drawText(panelBox.bufferGraphics, "<", 0, 0);
            }
        }
        if(hideMenu)
        {
            dialogText.draw(panelBox.bufferGraphics, 8 + gap, 1, infoY, panelBox.innerHeight, -colCount, infoScroll, Globals.font);
            if(colCount < maxScroll)
            {
                Globals.font.drawText(panelBox.bufferGraphics, ">", panelBox.innerWidth - charWidth, panelBox.innerHeight - lineHeight);
            }
            if(colCount > 0)
            {
                Globals.font.drawText(panelBox.bufferGraphics, "<", 0, 0);
            }
        }
        if(cursorMoved)
        {
            Globals.mapObjectTypes[activeSlot].frames[3].draw(panelBox.bufferGraphics, cursor, menuRow, menuY);
        }
        if(hasSelection)
        {
            UnitType.drawUnit(panelBox.bufferGraphics, goldAmount, panelBox.innerHeight / 2 - Globals.itemTypes[foodAmount].height / 2 + 2, foodAmount, iconFrame, false, 0, 0);
        }
        switch(menuState)
        {
        case 3: // '\003'
        case 30: // '\036'
            // State 3 prompts for a name and state 30 for a password. Both show the typed buffer
            // one row lower.
            Globals.font.drawText(panelBox.bufferGraphics, menuState != 3 ? "Введи пароль:" : "Введи имя:", 3, rowY);
            Globals.font.drawText(panelBox.bufferGraphics, inputBuffer, 3, rowY + lineHeight + 1);
            break;

        case 21: // '\025'
            if(cursorPos > -1)
            {
                // Slots are 26 pixels apart and counted from activeTarget. For example, cursorPos
                // 5, activeTarget 3 and direction 0 give x = 42.
                Globals.iconSprites[0].draw(panelBox.bufferGraphics, Globals.iconAnimations[0], (cursorPos - activeTarget) * 26 - 10 - direction, panelBox.innerHeight / 2 + 3);
            }
            String fieldText = "На поле " + Integer.toString(BattleEngine.groupLists[Level.currentIndex].size()) + " из " + Integer.toString(Level.capacities[Level.currentIndex]);
            // Centering by character count assumes every glyph is charWidth wide.
            Globals.font.drawText(panelBox.bufferGraphics, fieldText, panelBox.innerWidth / 2 - (fieldText.length() * charWidth) / 2, 4);
            break;

        case 22: // '\026'
            Globals.font.drawText(panelBox.bufferGraphics, "облик бойцов", panelBox.innerWidth / 2 - 42, 25);
            if(cursorPos > -1)
            {
                Globals.iconSprites[0].draw(panelBox.bufferGraphics, Globals.iconAnimations[0], (cursorPos - activeTarget) * 26 - 10 - direction, panelBox.innerHeight / 2 - 5);
            }
            break;

        case 38: // '&'
            background.draw(panelBox.bufferGraphics, 0, 1, panelBox.innerWidth, panelBox.innerHeight, 0, 0, Globals.font);
            break;

        case 41: // ')'
            if(itemCount == 2)
            {
                Globals.font.drawText(panelBox.bufferGraphics, inputText, 3, rowY);
                Globals.font.drawText(panelBox.bufferGraphics, inputBuffer, 3, rowY + lineHeight + 1);
            }
            break;
        }
    }

    private void drawPanels()
    {
        if(active2)
        {
            // The 10-pixel side margins are clipped out, so the selected row shifted by blinkPos
            // cannot overdraw the ">" marker column.
            listBox.bufferGraphics.setClip(10, 0, listBox.innerWidth - 10 - 10, listBox.innerHeight);
            // n stays 0 when the selected row is off screen, so the marker then sits on the top
            // row.
            int n = 0;
            for (int row = this.scrollTop; row < this.scrollTop + visibleRows; row++)
            {
                // visibleRows may run past the end of items, and those rows are skipped.
                if (row < items.length) {
                    int y = rowY + (lineHeight + 1) * (row - this.scrollTop);
                    if (row == this.selectedIndex)
                    {
                        n = y;
                        Globals.font.drawText(listBox.bufferGraphics, items[row], 10 - blinkPos, y);
                    } else
                        Globals.font.drawText(listBox.bufferGraphics, items[row], 10, y);
                }
            }

            // The clip is reset so the scroll bar and the marker at x = 3 can draw in the margins.
            listBox.bufferGraphics.setClip(0, 0, listBox.innerWidth, listBox.innerHeight);
            // An empty list passes -1 as the maximum.
            Globals.drawScrollBar(listBox.bufferGraphics, 0, 0, listBox.innerWidth, listBox.innerHeight, selectedIndex, items.length - 1);
            Globals.font.drawText(listBox.bufferGraphics, ">", 3, n);
        }
        if(isHintShown)
        {
            String counterText = captionText + Integer.toString(amount) + "/" + Integer.toString(counterValue);
            Globals.font.drawText(listBox.bufferGraphics, counterText, (listBox.innerWidth - counterText.length() * charWidth) / 2, baseY);
        }
        if(inSubmenu)
        {
            // The key grid is centered using the first row's length, so alphabetKeys needs at
            // least one row. Each cell is charWidth + 3 wide and lineHeight + 1 tall.
            int gridX = 5 + ((listBox.innerWidth - 6) / 2) - ((alphabetKeys[0].length * (charWidth + 3)) / 2);
            int gridY = 2 + ((listBox.innerHeight - 4) / 2) - ((alphabetKeys.length * (lineHeight + 1)) / 2);
            for (int keyRow = 0; keyRow < alphabetKeys.length; keyRow++)
                for (int keyCol = 0; keyCol < alphabetKeys[keyRow].length; keyCol++)
                    Globals.font.drawText(listBox.bufferGraphics, alphabetKeys[keyRow][keyCol], gridX + (keyCol * (charWidth + 3)), gridY + (keyRow * (lineHeight + 1)));
            // The highlight image is centered on the cell at column charIndex and row
            // confirmResult.
            listBox.bufferGraphics.drawImage(Globals.uiImages[3], (gridX + charWidth / 2) - Globals.uiImages[3].getWidth() / 2 + (charIndex * (charWidth + 3)), (gridY + lineHeight / 2) - Globals.uiImages[3].getHeight() / 2 + (confirmResult * (lineHeight + 1)), 0);
        }
        String statusText;
        int hunger;
        switch(menuState)
        {
        case 5: // '\005'
        case 13: // '\r'
            // Integer division truncates. For example, a timer of 50000 with 20000 elapsed shows
            // 30. Negative results are clamped to 0.
            hunger = (Globals.map.timer - Clock.elapsed(amount)) / 1000;
            if(hunger < 0)
            {
                hunger = 0;
            }
            statusText = "Голод: " + Integer.toString(hunger) + "%";
            // The text starts six characters left of center rather than being centered on its own
            // length.
            Globals.font.drawText(listBox.bufferGraphics, statusText, listBox.innerWidth / 2 - 6 * charWidth, rowY + lineHeight + 1);
            break;

        case 11: // '\013'
            statusText = "Пленники: " + Integer.toString(actionCount);
            Globals.font.drawText(listBox.bufferGraphics, statusText, listBox.innerWidth / 2 - 6 * charWidth, rowY + lineHeight + 1);
            break;
        }
    }
}

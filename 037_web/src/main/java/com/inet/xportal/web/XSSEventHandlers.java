/*
 * Holds four case-insensitive regular expressions that flag HTML event-handler attributes in text.
 * Each pattern is a group of handler names followed by any characters, across line breaks, up to
 * an equals sign. The public static array is filled once when the class loads, so callers can test
 * input with find against each element.
 */
package com.inet.xportal.web;

import java.util.regex.Pattern;

public final class XSSEventHandlers {
    
    /**
     * the suspicious list
     */
    public final static Pattern[] xssPatterns = new Pattern[4];

    static{
        
        // Unlike the other three patterns, this one has no shared "on" prefix: the names carry it
        // themselves, and two names have none.
        xssPatterns[0] = Pattern.compile(
                "(?:FSCommand|" +
                "seekSegmentTime|" +
                "onOffline|onOnline|onOutOfSync|onPaste|onPause|onPopState|onProgress|onPropertyChange|onReadyStateChange|onRedo|onRepeat|onReset|onResize|onResizeEnd|onResizeStart|onResume|onReverse|onRowsEnter|onRowExit)" +
                "(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
        
        // For example, <div onclick = 'x'> matches here, because case is ignored and the lazy gap
        // allows spaces, or any other text, before the equals sign.
        xssPatterns[1] = Pattern.compile(
                "on" +
                "(?:Abort|Activate|AfterPrint|AfterUpdate|Begin|Blur|Bounce|CellChange|Change|Click|ContextMenu|ControlSelect|Copy|Cut|Drag|Drop|End|Error|Focus|"
              + "DataAvailable|DataSetChanged|DataSetComplete|DblClick|Deactivate|DragEnd|DragLeave|DragEnter|DragOver|DragDrop|DragDrop" +
                ")" +
                "(.*?)=", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
        
        xssPatterns[2] = Pattern.compile(
                "on" +
                "(?:BeforeActivate|BeforeCopy|BeforeCut|BeforeDeactivate|BeforeEditFocus|BeforePaste|BeforePrint|BeforeUnload|BeforeUpdate"
              + "|RowDelete|RowInserted|Scroll|Seek|Select|SelectionChange|SelectStart|Start|Stop|Storage|SyncRestored|Submit"
              + "|TimeError|TrackChange|Undo|Unload|URLFlip" +
                ")" +
                "(.*?)=", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
        
        xssPatterns[3] = Pattern.compile(
                "on" +
                "(?:ErrorUpdate|FilterChange|Finish|Focus|FocusIn|FocusOut|HashChange|Help|Input"
              + "|KeyDown|KeyPress|KeyUp|LayoutComplete|Load|LoseCapture|MediaComplete|MediaError|Message|MouseDown|MouseEnter|MouseLeave|MouseMove|MouseOut|MouseOver|MouseUp|MouseWheel|Move|MoveEnd|MoveStart"+
                ")" +
                "(.*?)=", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL);
        
    }
}

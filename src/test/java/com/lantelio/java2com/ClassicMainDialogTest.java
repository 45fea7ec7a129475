package com.lantelio.java2com;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Choice;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The classic AWT window, opened as Main opens it for the one emptied argument. */
class ClassicMainDialogTest
{
    @TempDir
    Path dir;
    ClassicMainDialog window;

    @BeforeEach
    void open() throws Exception
    {
        // The test opens real AWT windows, so it is skipped without a display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs an X display");
        // Main opens the window, and the visible ClassicMainDialog is then found among all frames.
        Main.main(new String[] {""});
        for (Frame f : Frame.getFrames())
            if (f instanceof ClassicMainDialog && f.isVisible())
                window = (ClassicMainDialog) f;
    }

    @AfterEach
    void close()
    {
        // Dialogs are disposed too, so no window carries over into the next test.
        for (Window w : Window.getWindows())
            w.dispose();
    }

    static Object field(Object owner, String name) throws Exception
    {
        // The dialogs keep their widgets in private fields, which are read by reflection.
        java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Presses a button of a modal dialog that a button of the window opens, and waits for the dialog. */
    <T extends Window> T openDialog(java.awt.Button button, Class<T> type) throws Exception
    {
        // invokeLater, because the modal dialog would block an invokeAndWait until it closed; the
        // test polls for the dialog instead.
        EventQueue.invokeLater(() -> window.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, "")));
        // Polls at most 100 times at 100 ms, about ten seconds.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            for (Window w : Window.getWindows())
                if (w.isShowing() && type.isInstance(w))
                    return type.cast(w);
        }
        throw new AssertionError("no dialog");
    }

    static void press(java.awt.event.ActionListener dialog, String button) throws Exception
    {
        Object source = field(dialog, button);
        // invokeAndWait returns only after the press has been handled on the event thread.
        EventQueue.invokeAndWait(() -> dialog.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "")));
    }

    @Test
    void generatesTheClassesChosenInTheClassListDialog() throws Exception
    {
        ClassListDialog list = openDialog(window.javaClassesButton, ClassListDialog.class);
        // An empty task waits until the events queued before it have been handled.
        EventQueue.invokeAndWait(() -> { });
        ((TextField) field(list, "nameField")).setText(Gauge.class.getName());
        EventQueue.invokeAndWait(() -> { });
        assertTrue(((java.awt.Button) field(list, "addButton")).isEnabled());
        press(list, "addButton");
        press(list, "okButton");
        EventQueue.invokeAndWait(() -> { });
        assertEquals(Gauge.class.getName(), window.classesField.getText().trim());

        window.idlNameField.setText("Gauges");
        window.outputDirectory.setText(dir.toString());
        // The IDL file is written before invokeAndWait returns, so it can be read at once.
        EventQueue.invokeAndWait(() -> window.actionPerformed(new ActionEvent(window.generateButton, ActionEvent.ACTION_PERFORMED, "")));

        String idl = Files.readString(dir.resolve("Gauges"));
        // The file has the name given, with no extension added, and holds the library uuid.
        assertTrue(idl.contains(Main.typelibUuid) && idl.contains("Gauge"), idl);
    }

    @Test
    void aReopenedClassListHoldsEachClassAndAnEmptyOutputFolderIsTheCurrentOne() throws Exception
    {
        // Class names are separated by spaces; the reopened list has one entry per name.
        window.classesField.setText(Gauge.class.getName() + " " + Main.class.getName() + " ");
        ClassListDialog list = openDialog(window.javaClassesButton, ClassListDialog.class);
        java.awt.List items = (java.awt.List) field(list, "classList");
        assertEquals(2, items.getItemCount());
        EventQueue.invokeAndWait(() -> {
            items.select(1);
            // Selecting from code fires no ItemEvent, so the handler is called directly.
            list.itemStateChanged(new ItemEvent(items, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED));
        });
        press(list, "removeButton");
        press(list, "okButton");
        EventQueue.invokeAndWait(() -> { });
        // Each name written back is followed by a space.
        assertEquals(Gauge.class.getName() + " ", window.classesField.getText());

        // An empty output folder writes into the current directory; finally deletes the file
        // there.
        Path idl = Path.of("GaugesHere").toAbsolutePath();
        window.idlNameField.setText("GaugesHere");
        window.outputDirectory.setText("");
        try {
            EventQueue.invokeAndWait(() -> window.actionPerformed(new ActionEvent(window.generateButton, ActionEvent.ACTION_PERFORMED, "")));
            assertTrue(Files.readString(idl).contains("Gauge"));
        } finally {
            Files.deleteIfExists(idl);
        }
    }

    @Test
    void theNamesEditorWritesAddedNamesBackOnCloseAndLeavesRemovedOrCancelledOnesOut() throws Exception
    {
        window.classesField.setText(Gauge.class.getName());
        NameMappingEditor cancelled = openDialog(window.namesButton, NameMappingEditor.class);
        ((TextField) field(cancelled, "memberField")).setText("level");
        ((TextField) field(cancelled, "comNameField")).setText("Height");
        EventQueue.invokeAndWait(() -> { });
        press(cancelled, "addMemberButton");
        press(cancelled, "cancelButton");
        // Cancel drops what was added in that editor.
        assertFalse(window.typeMap.containsKey("level"));

        NameMappingEditor editor = openDialog(window.namesButton, NameMappingEditor.class);
        Choice classes = (Choice) field(editor, "classChoice");
        TextField member = (TextField) field(editor, "memberField");
        TextField comName = (TextField) field(editor, "comNameField");
        EventQueue.invokeAndWait(() -> {
            classes.select(Gauge.class.getName());
            editor.itemStateChanged(new ItemEvent(classes, ItemEvent.ITEM_STATE_CHANGED, Gauge.class.getName(), ItemEvent.SELECTED));
            comName.setText("Meter");
        });
        press(editor, "addClassButton");
        EventQueue.invokeAndWait(() -> {
            classes.select("");
            editor.itemStateChanged(new ItemEvent(classes, ItemEvent.ITEM_STATE_CHANGED, "", ItemEvent.SELECTED));
            member.setText("fill");
            comName.setText("Pour");
        });
        press(editor, "addMemberButton");
        EventQueue.invokeAndWait(() -> {
            member.setText("drain");
            comName.setText("Empty");
        });
        press(editor, "addMemberButton");
        press(editor, "removeButton");
        press(editor, "closeButton");

        // Close, unlike Cancel, writes the names into typeMap; a class is keyed by its
        // Class.toString().
        assertEquals("Meter", window.typeMap.get(Gauge.class.toString()));
        assertEquals("Pour", window.typeMap.get("fill"));
        // Remove took out drain, so it is not written back.
        assertFalse(window.typeMap.containsKey("drain"));
    }
}

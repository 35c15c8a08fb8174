/*
 * Drives one GbjBrowser and the windows it opens: navigation, compiling, reorganising
 * dictionaries, classes, protocols and methods, derived browsers, searches and file-outs. start
 * logs in once, defines Animal and Dog in UserGlobals and opens the browser that all tests share.
 * Each test therefore reselects what it needs through show, and tests that define their own
 * classes press Update first. Commands that open a modal dialog are sent with commandLater and
 * answered with answer. Commands that open a new browser are followed by opened, which returns
 * that window and hides it.
 */
package com.obbenix.tools;

import static com.obbenix.tools.ToolsTestSupport.*;
import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The class browsers, their searches and file-outs, on classes the test defines on the stand-in. */
public class GbjBrowserTest {
    static GbjLauncher launcher;
    static GbjBrowser browser;

    @BeforeClass
    public static void start() throws Exception {
        launcher = loggedInLauncher();
        // Animal has instance variables name and legs and class variable Count; the searches later
        // look for these names.
        doit("Object subclass: 'Animal' instVarNames: #(name legs) classVars: #(Count) classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()");
        // Each string is a separate doit, so Dog is defined after Animal's methods compile; quotes
        // inside the compiled source are doubled, as Smalltalk string literals need.
        doit("Animal compile: 'name\n\t^name' category: 'accessing'. Animal compile: 'name: aString\n\tname := aString' category: 'accessing'."
            + " Animal compile: 'describe\n\t^self name, '' has '', legs printString' category: 'printing'."
            + " Animal class compile: 'named: aString\n\tCount := (Count ifNil: [0]) + 1.\n\t^self new name: aString' category: 'instance creation'."
            + " Animal comment: 'An animal with a name and legs'."
            , "Animal subclass: 'Dog' instVarNames: #() classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()");
        // bark sends describe and make refers to Animal, which the Senders and References to Class
        // searches rely on.
        doit("Dog compile: 'bark\n\t^self describe, #woof printString' category: 'noises'. Dog class compile: 'make\n\t^Animal named: ''Rex''' category: 'instance creation'");
        command(launcher, "Browser");
        browser = window(GbjBrowser.class);
    }

    @AfterClass
    public static void stop() throws Exception {
        onEdt(() -> { launcher.logout(); launcher.dispose(); });
    }

    static void doit(String... code) throws Exception {
        // Runs each string as its own doit, in order.
        for (String each : code) launcher.session.doit(each);
    }

    static void select(JList list, String item) throws Exception {
        onEdt(() -> {
            // Clearing first makes setSelectedValue change the selection, and so fire an event,
            // even when the item was already selected.
            list.clearSelection();
            list.setSelectedValue(item, true);
            // After the clear, a value missing from the list leaves the selection empty, and this
            // assert fails with "null".
            assertEquals(item, String.valueOf(list.getSelectedValue()));
        });
    }

    /** Selects the dictionary, the class and (if not null) the protocol and the method. */
    static void show(String dict, String cls, String protocol, String method) throws Exception {
        select(browser.symbolDictionaries, dict);
        select(browser.classes, cls);
        // A null protocol or method leaves it unselected, so the workspace shows the class.
        if (protocol != null) select(browser.protocol, protocol);
        if (method != null) select(browser.methods, method);
    }

    static String items(JList list) {
        StringBuilder b = new StringBuilder();
        // Joins the rows with single spaces and trims the trailing one; an empty list gives "".
        for (int i = 0; i < list.getModel().getSize(); i++) b.append(list.getModel().getElementAt(i)).append(' ');
        return b.toString().trim();
    }

    /** Waits for a modal dialog, types the text into its field (if not null) and presses the button. */
    static void answer(String text, String button) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && find(w, JFileChooser.class, null) == null) {
                    // In a list dialog the text is selected as a list value; in any other dialog a
                    // null text leaves the field untouched, as for a Yes confirmation.
                    if (w instanceof GbxListDialog) onEdt(() -> ((GbxListDialog)w).list.setSelectedValue(text, true));
                    else if (text != null) onEdt(() -> find(w, JTextField.class, null).setText(text));
                    click(w, button);
                    return;
                }
            // Polls up to 200 times at 100 ms, about 20 s, before failing.
            Thread.sleep(100);
        }
        fail("no dialog");
    }

    /** Sends a command that saves a file-out, chooses the file and answers its text. */
    static String fileOut(GbxTool tool, String aCommand) throws Exception {
        // The chooser is pointed at this new temporary file, so the file-out writes there and the
        // test reads it back whole.
        File f = File.createTempFile("fileout", ".gs");
        commandLater(tool, aCommand);
        JFileChooser chooser = find(window(JDialog.class), JFileChooser.class, null);
        onEdt(() -> { chooser.setSelectedFile(f); chooser.approveSelection(); });
        // A fixed 500 ms wait gives the save time to finish before the file is read.
        Thread.sleep(500);
        return Files.readString(f.toPath());
    }

    static <T extends Window> T opened(Class<T> c) throws Exception {
        T w = window(c);
        onEdt(() -> w.setVisible(false));
        return w;
    }

    @Test
    public void browsesDictionariesClassesProtocolsMethodsAndClassText() throws Exception {
        assertEquals("UserGlobals Globals", items(browser.symbolDictionaries));
        show("UserGlobals", "Animal", null, null);
        assertTrue(items(browser.classes).startsWith("Animal Dog"));
        // With only a class selected, the workspace shows its definition.
        assertTrue(browser.workspace.getText().startsWith("Object subclass: 'Animal'\n\tinstVarNames: #(name legs)"));
        assertEquals("accessing printing", items(browser.protocol));
        command(browser, "Show Comment");
        assertEquals("An animal with a name and legs", browser.workspace.getText());
        command(browser, "Show Hierarchy");
        // Each level indents two more spaces, and the class's instance variables follow its name.
        assertEquals("Object\n  Animal  name legs\n    Dog\n", browser.workspace.getText());
        command(browser, "Show Definition");
        // classRB switches to the class side, where named: sits in instance creation; instanceRB
        // switches back so later tests start on the instance side.
        onEdt(() -> browser.classRB.doClick());
        select(browser.protocol, "instance creation");
        select(browser.methods, "named:");
        assertTrue(browser.workspace.getText().startsWith("named: aString\n\tCount :="));
        onEdt(() -> browser.instanceRB.doClick());
    }

    @Test
    public void methodViewsReachUpToAndIncludingTheRoot() throws Exception {
        show("UserGlobals", "Dog", null, null);
        assertEquals("noises", items(browser.protocol));
        // Up To Root adds Animal's protocols, and inherited methods show their defining class in
        // parentheses.
        command(browser, "View Up To Root Methods");
        assertEquals("accessing noises printing", items(browser.protocol));
        select(browser.protocol, "accessing");
        assertEquals("name (Animal) name: (Animal)", items(browser.methods));
        // Including Root also adds Object's protocols, such as comparing; Class Only goes back to
        // Dog's own protocol.
        command(browser, "View Including Root Methods");
        assertTrue(items(browser.protocol).contains("comparing"));
        command(browser, "View Class Only");
        assertEquals("noises", items(browser.protocol));
    }

    @Test
    public void compilesMethodsAndClassDefinitions() throws Exception {
        doit("Object subclass: 'Shape' instVarNames: #(side) classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()",
            "Shape compile: 'area\n\t^side * side' category: 'measuring'");
        command(browser, "Update");
        show("UserGlobals", "Shape", "measuring", null);
        // The new method goes into the selected protocol measuring, and the printit checks it:
        // side 4 gives area 4 * 4 = 16.
        onEdt(() -> browser.workspace.setText("side: n\n\tside := n"));
        command(browser, "Compile");
        assertEquals("area side:", items(browser.methods));
        assertEquals("16", launcher.session.printit("(Shape new side: 4) area"));
        onEdt(() -> browser.workspace.setText("broken\n\t^side +"));
        command(browser, "Compile");
        // A compile error is written into the workspace text at the point it was found, followed
        // by ->.
        assertEquals("broken\n\t^side +expected an expression->", browser.workspace.getText());
        show("UserGlobals", "Shape", null, null);
        // Renaming side to width in the definition recompiles Shape; both methods that use side
        // fail and are listed in a separate browser.
        onEdt(() -> browser.workspace.setText(browser.workspace.getText().replace("#(side)", "#(width)")));
        command(browser, "Compile");
        GbjMethodListBrowser failing = opened(GbjMethodListBrowser.class);
        assertEquals("GBJ Methods Failing Compilation", failing.getTitle());
        assertEquals("Shape>>area Shape>>side:", items(failing.methods));
        command(browser, "New Template Class");
        onEdt(() -> browser.workspace.setText("Object subclass: 'Boat' instVarNames: #(mast"));
        command(browser, "Compile");
        assertEquals("Object subclass: 'Boat' instVarNames: #(mastexpected a right parenthesis )->", browser.workspace.getText());
    }

    @Test
    public void organisesDictionariesAndClasses() throws Exception {
        doit("Object subclass: 'Crate' instVarNames: #() classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()");
        command(browser, "Update");
        select(browser.symbolDictionaries, "UserGlobals");
        commandLater(browser, "Add Dictionary");
        answer("Zoo", "OK");
        // The new dictionary Zoo is listed between UserGlobals and Globals.
        assertEquals("UserGlobals Zoo Globals", items(browser.symbolDictionaries));
        select(browser.symbolDictionaries, "Zoo");
        commandLater(browser, "Rename As Dictionary");
        answer("Depot", "OK");
        assertEquals("UserGlobals Depot Globals", items(browser.symbolDictionaries));
        show("UserGlobals", "Crate", null, null);
        commandLater(browser, "Move To Class");
        answer("Depot", "OK");
        assertFalse(items(browser.classes).contains("Crate"));
        commandLater(browser, "Find Class in Dictionary");
        answer("Crate", "OK");
        assertEquals("Depot", browser.symbolDictionaries.getSelectedValue().toString());
        assertEquals("Crate", browser.classes.getSelectedValue().toString());
        commandLater(browser, "Remove Class");
        // null text with Yes confirms the removal; the printit then shows that Depot no longer
        // holds Crate.
        answer(null, "Yes");
        assertEquals("", items(browser.classes));
        assertEquals("nil", launcher.session.printit("Depot at: #Crate ifAbsent: [nil]"));
        commandLater(browser, "Remove Dictionary");
        // Remove Dictionary is answered by no dialog here, so a fixed 500 ms wait lets it finish.
        Thread.sleep(500);
        assertEquals("UserGlobals Globals", items(browser.symbolDictionaries));
        show("UserGlobals", "Animal", null, null);
        command(browser, "New Template Class");
        // With a class selected, New Template Class shows a placeholder definition.
        assertTrue(browser.workspace.getText(), browser.workspace.getText().startsWith("NameOfSuperclass subclass: 'NameOfClass'"));
    }

    @Test
    public void organisesProtocolsAndMethods() throws Exception {
        doit("Object subclass: 'Tool' instVarNames: #() classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()",
            "Tool compile: 'use\n\t^1' category: 'actions'. Tool compile: 'spare\n\t^2' category: 'actions'");
        command(browser, "Update");
        show("UserGlobals", "Tool", null, null);
        commandLater(browser, "Add Protocol");
        answer("tricks", "OK");
        assertEquals("actions tricks", items(browser.protocol));
        select(browser.protocol, "tricks");
        commandLater(browser, "Rename As Protocol");
        answer("games", "OK");
        assertEquals("actions games", items(browser.protocol));
        select(browser.protocol, "actions");
        select(browser.methods, "use");
        // use is moved into games, and Find Method Protocol for use then selects games.
        commandLater(browser, "Move To Method");
        answer("games", "OK");
        commandLater(browser, "Find Method Protocol");
        answer("use", "OK");
        assertEquals("games", browser.protocol.getSelectedValue().toString());
        command(browser, "Browse Method");
        GbjMethodBrowser methodBrowser = opened(GbjMethodBrowser.class);
        assertEquals("GBJ Method Browser: use", methodBrowser.getTitle());
        // A JList's parent is its viewport, whose parent is the scroll pane, so this checks the
        // list scrolls inside mScroll.
        assertSame(methodBrowser.mScroll, methodBrowser.methods.getParent().getParent());
        commandLater(browser, "Remove Method");
        answer(null, "Yes");
        assertEquals("", items(browser.methods));
        select(browser.protocol, "actions");
        select(browser.methods, "spare");
        // spare is removed through an Implementors list browser; after Update, actions is empty
        // and Remove Protocol leaves only games.
        command(browser, "Implementors");
        GbjMethodListBrowser list = opened(GbjMethodListBrowser.class);
        onEdt(() -> list.methods.setSelectedIndex(0));
        commandLater(list, "Remove Method");
        answer(null, "Yes");
        assertEquals("", items(list.methods));
        command(browser, "Update");
        select(browser.protocol, "actions");
        command(browser, "Remove Protocol");
        assertEquals("games", items(browser.protocol));
    }

    @Test
    public void classHierarchyMethodAndVersionBrowsers() throws Exception {
        show("UserGlobals", "Animal", "printing", "describe");
        command(browser, "Browse Class");
        GbjClassBrowser classBrowser = opened(GbjClassBrowser.class);
        assertEquals("GBJ Class Browser: Animal", classBrowser.getTitle());
        assertEquals("accessing printing", items(classBrowser.protocol));
        assertSame(classBrowser.cScroll, classBrowser.classes.getParent().getParent());   // its lists scroll
        command(browser, "Browse Hierarchy");
        // Indentation grows by two spaces a level, and items adds one space between rows, giving
        // three spaces before Animal and five before Dog.
        assertEquals("Object   Animal     Dog", items(opened(GbjHierarchyBrowser.class).classes));
        command(browser, "Senders");
        GbjMethodListBrowser senders = opened(GbjMethodListBrowser.class);
        assertEquals("Dog>>bark", items(senders.methods));
        assertEquals("describe", senders.workspace.getSelectedText());
        // MyCar is an instance of the first Car with wheels set to 4; redefining Car with doors
        // makes a second version, listed as "Car [2]".
        doit("Object subclass: 'Car' instVarNames: #(wheels) classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()",
            "UserGlobals at: #MyCar put: (Car new instVarAt: 1 put: 4; yourself)");
        doit("Object subclass: 'Car' instVarNames: #(wheels doors) classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()."
            + " Object subclass: 'Van' instVarNames: #() classVars: #() classInstVars: #() poolDictionaries: #() inDictionary: UserGlobals options: #()");
        command(browser, "Update");
        show("UserGlobals", "Car [2]", null, null);
        command(browser, "Browse Versions");
        GbjClassVersionBrowser versions = opened(GbjClassVersionBrowser.class);
        assertEquals("Car [1] Car [2]", items(versions.classes));
        onEdt(() -> versions.classes.setSelectedIndex(0));
        command(versions, "Inspect Instances");
        assertEquals("GBJ Inspector:Inspecting Instances of Car", opened(GbjInspector.class).getTitle());
        commandLater(versions, "Migrate Instances");
        GbxListDialog choice = window(GbxListDialog.class);
        // Index 1 of the choice list is picked; after migration MyCar's class is the current Car
        // and wheels still holds 4.
        onEdt(() -> choice.list.setSelectedIndex(1));
        click(choice, "OK");
        assertEquals("'true 4'", launcher.session.printit("(MyCar class == Car) printString, ' ', (MyCar instVarAt: 1) printString"));
        onEdt(() -> versions.classes.setSelectedIndex(0));
        // Removing version 1 leaves the single row "Car"; Move To Class with Van leaves a class
        // history of size 2 that includes Van.
        commandLater(versions, "Remove Class");
        answer(null, "Yes");
        assertEquals("Car", items(versions.classes));
        onEdt(() -> versions.classes.setSelectedIndex(0));
        commandLater(versions, "Move To Class");
        answer("Van", "OK");
        assertEquals("'2 true'", launcher.session.printit("Car classHistory size printString, ' ', (Car classHistory includes: Van) printString"));
    }

    @Test
    public void searchesSendersImplementorsMessagesAndReferences() throws Exception {
        show("UserGlobals", "Animal", "printing", "describe");
        command(browser, "Implementors");
        assertEquals("Animal>>describe", items(opened(GbjMethodListBrowser.class).methods));
        commandLater(browser, "Messages");
        answer("name", "OK");
        // Messages for name lists each implementor, including Behavior's.
        assertEquals("Animal>>name Behavior>>name", items(opened(GbjMethodListBrowser.class).methods));
        commandLater(browser, "References to Instance Variable");
        answer("legs", "OK");
        assertEquals("Animal>>describe", items(opened(GbjMethodListBrowser.class).methods));
        commandLater(browser, "References to Class Variable");
        answer("Count", "OK");
        assertEquals("Animal class>>named:", items(opened(GbjMethodListBrowser.class).methods));
        command(browser, "References to Class");
        assertEquals("Dog class>>make", items(opened(GbjMethodListBrowser.class).methods));
        commandLater(launcher, "Senders");
        answer("name:", "OK");
        assertEquals("Animal class>>named:", items(opened(GbjMethodListBrowser.class).methods));
        commandLater(launcher, "Implementors");
        // The pattern ba* is answered first, and bark is then picked from the list dialog that
        // follows.
        answer("ba*", "OK");
        answer("bark", "OK");
        assertEquals("Dog>>bark", items(opened(GbjMethodListBrowser.class).methods));
        commandLater(launcher, "References");
        answer("woof", "OK");
        assertEquals("Dog>>bark", items(opened(GbjMethodListBrowser.class).methods));
        commandLater(launcher, "Find Substring");
        answer("' has '", "OK");
        GbjMethodListBrowser found = opened(GbjMethodListBrowser.class);
        assertEquals("Animal>>describe", items(found.methods));
        // Find Substring also selects the matched text in the method shown.
        assertEquals("' has '", found.workspace.getSelectedText());
    }

    @Test
    public void filesOutDictionariesClassesAndMethods() throws Exception {
        show("UserGlobals", "Dog", "noises", "bark");
        // A method file-out has a methodsFor header, the source ended by !, and a closing "! !".
        assertEquals("!Dog methodsFor: 'noises'!\nbark\n\t^self describe, #woof printString!\n! !\n", fileOut(browser, "File Out As Method"));
        String dog = fileOut(browser, "File Out As Class");
        assertTrue(dog, dog.startsWith("Animal subclass: 'Dog'\n"));
        assertTrue(dog, dog.contains("!Dog class methodsFor: 'instance creation'!\nmake\n"));
        String dictionary = fileOut(browser, "File Out As Dictionary");
        // The dictionary file-out puts the superclass Animal before Dog.
        assertTrue(dictionary.indexOf("subclass: 'Animal'") < dictionary.indexOf("subclass: 'Dog'"));
        // Dog is removed and filed back in from its class file-out, which must restore bark.
        doit("UserGlobals removeKey: #Dog ifAbsent: []");
        launcher.serverSupport().fileInString_(dog);
        assertEquals("'Dog>>bark'", launcher.session.printit("(Dog compiledMethodAt: #bark) printString"));
    }
}

/*
 * Builds a symbol palette for the equation editor: a row of section buttons, a card of insert
 * buttons for the selected section, and an optional row of most frequently used entries. init must
 * follow construction. It loads the optional button and frequent resource files, then builds each
 * section through addSection and the frequent row through addFrequent. Either step renders an
 * equation to an image with the parser when the file supplies none. Clicking an insert button
 * edits the text through the shared EditorModel and gives focus back to the EditorView. The
 * sectionButtons and sectionNames vectors keep the same order, so a button's index names the card
 * that CardLayout shows.
 */
package daltevex.metatex3.applet.editor.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import daltevex.editor.Data;
import daltevex.metatex3.Block;
import daltevex.metatex3.Parser;
import daltevex.metatex3.applet.editor.EditorModel;
import daltevex.metatex3.applet.editor.EquationButton;
import daltevex.metatex3.applet.editor.SubEqFile;

public class SubequationsPanel extends JPanel {

    private static final String RESOURCE_FOLDER_PATH = "/daltevex/metatex3/applet/editor/";
    private static final String FREQUENT_NAME = "frequent", FREQUENT_PREFIX = "frequent_";
    private static final String SUBS_FOR_BUTTONS = "subsforbuttons";
    private static final String LOCATOR = "daltevex.metatex3.applet.editor.Locator";
    private static final String DOT_TXT = ".txt";
    private static final String NEW_ELEMENT = "\\newElement";
    private static final String BRACEM = "\\bracem";
    /**
     * This is the text inserted by a \newElement button for an item without \bracem: the element
     * name goes between the braces, and the second group holds two \empty slots.
     */
    private static final String DEFAULT_EQUATION_NEW_ELEMENT_START = BRACEM + "{";
    private static final String DEFAULT_EQUATION_NEW_ELEMENT_END = "}{\\empty; \\empty}";

    /**
     * This preview form is used only to render a \newElement button's image when the file supplies
     * none; its first slot shows a \: space instead of \empty.
     */
    private static final String DEFAULT_BUTTON_EQUATION_NEW_ELEMENT_START = BRACEM + "{";
    private static final String DEFAULT_BUTTON_EQUATION_NEW_ELEMENT_END = "}{\\:;\\empty}";
    /**
     * stripAndDecorate trims \: from both ends of the equation and turns the remaining ones into
     * \empty; inserted text that contains \empty also triggers selection of the last block.
     */
    private static final String DISPLET_SPACE = "\\:";
    private static final String DISPLET_EMPTY = "\\empty";
    private static final Dimension SECTION_BUTTON_DIMENSION = new Dimension(55, 40);
    private EditorModel model;
    private EditorView view;
    private SubEqFile file;
    private SubEqFile buttonsFile;
    private SubEqFile frequentFile;
    //Configuration name used to pick the frequent-symbols file.
    private String config;

    /**
     * This is the width limit that revalidatePanel wraps a button panel to, taken from the
     * constructor's componentsSize.
     */
    private Dimension size;

    private Parser parser;

    private JPanel sectionPanel = null;

    private JPanel sectionItems;
    private JPanel frequentItems;

    /**
     * This vector runs parallel to sectionNames: each addSection call appends one entry to both,
     * in the same order, so button i corresponds to card i of sectionItems.
     */
    private Vector sectionButtons = new Vector();
    private Vector sectionNames = new Vector();

    /**
     * Holds the button made by the latest addSection call; the click listener takes the pressed
     * button from the event instead.
     */
    private SectionButton currentButton;

    /**
     * One left-aligned FlowLayout with 1-pixel gaps is shared by the section, frequent and item
     * panels; revalidatePanel reads these gaps when it sizes a panel.
     */
    private static final FlowLayout LAYOUT = new FlowLayout(FlowLayout.LEFT, 1, 1);

    /**
     * Only stores the collaborators and builds no components, so init must run before the panel is
     * shown or colored.
     */
    public SubequationsPanel(EditorModel model, EditorView view, SubEqFile file, Parser parser,
            String config, Dimension componentsSize) {
        super();
        this.model = model;
        this.view = view;
        this.file = file;
        this.parser = parser;
        this.config = config;
        this.size = componentsSize;
    }

    /**
     * The resource files are loaded first because addSection and addFrequent read buttonsFile and
     * frequentFile. The layout then places section buttons north, item cards in the center and the
     * frequent row south.
     */
    public void init() {
        //buttons
        try {
            // Both resource files are optional; any failure is swallowed and leaves the field
            // null. Without the configuration-specific file the generic frequent file is tried.
            buttonsFile = new SubEqFile(RESOURCE_FOLDER_PATH + SUBS_FOR_BUTTONS + DOT_TXT, LOCATOR);
        } catch (Exception e) {
        }
        // Example: with config "basic" the path is
        // /daltevex/metatex3/applet/editor/frequent_basic.txt, and the fallback below uses
        // frequent.txt.
        try {
            frequentFile = new SubEqFile(RESOURCE_FOLDER_PATH + FREQUENT_PREFIX + config + DOT_TXT, LOCATOR);
        } catch (Exception e) {
        }
        // The fallback runs only when the configuration-specific file failed to load and left the
        // field null.
        if (frequentFile == null) {
            try {
                frequentFile = new SubEqFile(RESOURCE_FOLDER_PATH + FREQUENT_NAME + DOT_TXT, LOCATOR);
            } catch (Exception e) {
            }
        }

        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        // Both panels are created even when no section gets added, so setBgColorForMainPanels
        // never meets a null panel.
        sectionPanel = new JPanel(LAYOUT);
        sectionItems = new JPanel(new CardLayout(0, 0));

        sectionPanel.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(134, 134, 134)),
                Data.getString("groups of symbols")));
        sectionItems.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(134, 134, 134)),
                Data.getString("current group")));

        // Each element of getSections is an EquationButton whose equation text serves as the
        // section name and card key.
        Iterator e = file.getSections().iterator();
        while (e.hasNext()) {
            String s = ((EquationButton) e.next()).getEquation();

            // A section named "sub and sup", in any letter case, gets no button and no card.
            if ("sub and sup".equalsIgnoreCase(s)) {
                continue;
            }

            addSection(s);
        }

        // With no sections, the button and card panels stay out of the layout; otherwise the first
        // section starts pressed with its card shown.
        if (!sectionButtons.isEmpty()) {
            mainPanel.add(sectionPanel, BorderLayout.NORTH);
            mainPanel.add(sectionItems, BorderLayout.CENTER);

            ((SectionButton) (sectionButtons.elementAt(0))).setPressed(true);
            CardLayout c = (CardLayout) (sectionItems.getLayout());
            c.show(sectionItems, (String) (sectionNames.elementAt(0)));
        }

        // This panel must exist before addFrequent, which adds its row here; the panel is placed
        // only when addFrequent found entries.
        frequentItems = new JPanel(LAYOUT);
        frequentItems.setBorder(new TitledBorder(BorderFactory.createEtchedBorder(Color.white,
                new Color(134, 134, 134)),
                Data.getString("frequent")));

        addFrequent();

        if (frequentItems.getComponentCount() > 0) {
            mainPanel.add(frequentItems, BorderLayout.SOUTH);
        }

        // Runs last because it colors frequentItems, which exists only after the steps above.
        setBgColorForMainPanels();
    }

    private void setBgColorForMainPanels() {
        Color c = model.getBgColor();
        sectionItems.setBackground(c);
        frequentItems.setBackground(c);
        sectionPanel.setBackground(c);
    }

    /**
     * Sets a preferred size so a FlowLayout panel wraps at the width limit, estimating rows from
     * the total width of equal-sized cells. Example: 10 buttons, largest 35x35, gaps 1, limit 200:
     * required width is 35*10+1*11=361, k=ceil(361/200)=2, height is 35*2+1*3=73, so the panel
     * asks for 200x73. When everything fits on one row, no preferred size is set.
     */
    private void revalidatePanel(JPanel panel) {

        FlowLayout layout = (FlowLayout) panel.getLayout();
        Dimension layoutSize = new Dimension(layout.getHgap(), layout.getVgap());
        Dimension compSize = getLargestComp(panel);

        int compCount = panel.getComponentCount();
        int requiredWidth = compSize.width * compCount + layoutSize.width * (compCount + 1);
        if (requiredWidth > this.size.width) {
            //recalc and set dimensions.
            int k = (int) Math.round(Math.ceil(requiredWidth * 1.0 / this.size.width));
            panel.setPreferredSize(new Dimension(this.size.width,
                    compSize.height * k + layoutSize.height * (k + 1)));

        }

        panel.revalidate();
    }

    /**
     * Returns size of the biggest container element.
     *
     * @param panel A container whose components to be analyzed.
     */
    public Dimension getLargestComp(Container panel) {
        // The maximum width and maximum height are taken separately, so the result may match no
        // single component; an empty container gives 0x0.
        Component[] comp = panel.getComponents();
        int maximumHeight = 0;
        int maximumWidth = 0;

        for (int i = 0; i < comp.length; i++) {
            maximumHeight = Math.max(maximumHeight, comp[i].getSize().height);
            maximumWidth = Math.max(maximumWidth, comp[i].getSize().width);
        }

        return new Dimension(maximumWidth, maximumHeight);
    }

    /**
     * Builds the frequent row from the "most frequently used" section of frequentFile. Entries
     * starting with \newElement rewrite the current equation's items; the others insert their text
     * or call an element method. An entry whose text fails to parse is logged and gets no button,
     * and the rest still load.
     */
    private void addFrequent() {

    	// With no frequent file loaded there is no row either.
    	List subFreqs = this.frequentFile == null ? new Vector() : this.frequentFile.getSubequations("most frequently used");
    	//there is no such section, just skip it
    	if (subFreqs.isEmpty()) {
    		return;
    	}
    	
        JPanel p = new JPanel(LAYOUT);
        p.setBackground(model.getBgColor());

        for (int i = 0; i < subFreqs.size(); i++) {
            EquationButton subEqButton = (EquationButton) subFreqs.get(i);
            String subEq = subEqButton.getEquation();
            final String subMethod = subEqButton.getMethod();

            Image img = subEqButton.getImage();


            try {
                if (subEq.startsWith(NEW_ELEMENT)) {
                    // Everything after the \newElement prefix is the element name, which is
                    // spliced into both \bracem templates.
                    String bracem = subEq.substring(NEW_ELEMENT.length());
                    if (img == null) {
                        Block block = parser.parse(DEFAULT_BUTTON_EQUATION_NEW_ELEMENT_START
                                + bracem + DEFAULT_BUTTON_EQUATION_NEW_ELEMENT_END);
                        img = parser.createBlockImage(block);
                    }
                    SubEqButtonEx button = new SubEqButtonEx(img);
                    button.addActionListener(new ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            try {
                                // Clicking rewrites the whole equation by splitting it into
                                // comma-separated items and trimming each one. An item that
                                // contains \bracem loses its last character and gains ";\empty}",
                                // which adds a slot. Any other item is replaced whole by a fresh
                                // \bracem for this element. Example: "\bracem{(}{a;b}" becomes
                                // "\bracem{(}{a;b;\empty}", and "x" becomes "\bracem{" + name +
                                // "}{\empty; \empty}".
                                String[] items = stripAndDecorate(model.getEquationString()).split(",");
                                StringBuffer res = new StringBuffer();
                                for (int i = 0; i < items.length; i++) {
                                    items[i] = items[i].trim();
                                    if (items[i].indexOf(BRACEM) != -1) {
                                        items[i] = items[i].substring(0, items[i].length() - 1) + ";"
                                                + DISPLET_EMPTY + "}";
                                    } else {
                                        items[i] = DEFAULT_EQUATION_NEW_ELEMENT_START + bracem
                                                + DEFAULT_EQUATION_NEW_ELEMENT_END;
                                    }
                                    res.append(items[i] + ",");
                                }
                                // Drops the comma appended after the last item before the rejoined
                                // text replaces the equation.
                                String result = res.substring(0, res.length() - 1);
                                model.replace(result);
                                view.requestFocus();
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                                Toolkit.getDefaultToolkit().beep();
                            }

                        }
                    });
                    p.add(button);
                } else {
                    if (img == null) {
                        Block block = parser.parse(subEq);
                        img = parser.createBlockImage(block);
                    }

                    SubEqButtonEx button = new SubEqButtonEx(img);
                    button.addActionListener(new ActionListener() {

                        public void actionPerformed(java.awt.event.ActionEvent e) {
                            try {
                                // An empty method means the entry is plain text to insert.
                                // Otherwise the named element is inserted, and any failure is
                                // rethrown unchecked, so it is not caught by the ParseException
                                // handler below.
                                if (subMethod.length() == 0) {
                                    model.insert(subEq);
                                } else {
                                    try {
                                        model.insertElement(subMethod);
                                    } catch (Exception ex1) {
                                        throw new RuntimeException(ex1);
                                    }
                                }
                                // When the inserted text holds an \empty placeholder, the model
                                // selects its last block.
                                if (subEq.indexOf(DISPLET_EMPTY) != -1) {
                                    model.selectLastBlock();
                                }
                                view.requestFocus();
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                                Toolkit.getDefaultToolkit().beep();
                            }

                        }
                    });
                    p.add(button);
                }
            } catch (ParseException e) {
                System.out.println("failed to parse " + subEq);
                e.printStackTrace();
            }
        }

        frequentItems.add(p, BorderLayout.CENTER);
    }
    
    /**
     * Removes every leading and trailing \: and turns each remaining one into \empty. Example:
     * "\:a,\:b\:" becomes "a,\:b" after trimming, then "a,\emptyb".
     */
    private String stripAndDecorate(String str) {
    	while (str.endsWith(DISPLET_SPACE)) {
    		str = str.substring(0, str.length() - DISPLET_SPACE.length());
    	}
    	while (str.startsWith(DISPLET_SPACE)) {
    		str = str.substring(DISPLET_SPACE.length(), str.length());
    	}

    	str = str.replace(DISPLET_SPACE, DISPLET_EMPTY);
    	return str;
    }

    /**
     * Appends one section: its name and card, the section button with its image and click
     * listener, then one insert button for each of the section's subequations in file. Last, it
     * wraps the card's panel to the width limit.
     */
    private void addSection(final String section) {
        sectionNames.add(section);

        Panel bp = new Panel(new BorderLayout());
        JPanel p = new JPanel(LAYOUT);
        p.setBackground(model.getBgColor());
        bp.add(p, BorderLayout.CENTER);
        // The card key is the section name, the same string stored in sectionNames.
        sectionItems.add(section, bp);

        List subEqs = file.getSubequations(section);
        List subButs = buttonsFile == null ? new Vector() : buttonsFile.getSubequations(section);

        String subBut = new String("");
        // A section image in buttonsFile is used when present. Otherwise the section's
        // subequations in buttonsFile are joined with "\;" and rendered; for example a, b and c
        // give "a\;b\;c". With no buttonsFile the joined text is empty. On a parse failure the
        // message is printed and image stays null.
        Image image = buttonsFile == null ? null : buttonsFile.getSection(section).getImage();
        if (image == null) {
            for (int i = 0; i < subButs.size(); i++) {
                subBut += ((EquationButton) subButs.get(i)).getEquation();
                subBut += i < (subButs.size() - 1) ? "\\;" : "";
            }
            try {
                Block block = parser.parse(subBut);
                image = parser.createBlockImage(block);
            } catch (ParseException e) {
                System.out.println("failed to parse " + subBut);
                e.printStackTrace();
            }
        }


        currentButton = new SectionButton(image,
                SubequationsPanel.SECTION_BUTTON_DIMENSION.width,
                SubequationsPanel.SECTION_BUTTON_DIMENSION.height);

        sectionButtons.add(currentButton);
        currentButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                SectionButton but = (SectionButton) e.getSource();
                // The clicked button's position is also its section's index in sectionNames; every
                // other button is released before that card is shown.
                int i = sectionButtons.indexOf(but);

                for (int j = 0; j < sectionButtons.size(); j++) {
                    if (j != i) {
                        but = (SectionButton) sectionButtons.elementAt(j);
                        but.setPressed(false);
                    }
                }

                CardLayout c = (CardLayout) sectionItems.getLayout();
                c.show(sectionItems, (String) sectionNames.elementAt(i));
            }
        });
        sectionPanel.add(currentButton);

        // An entry whose text fails to parse is printed and skipped, and the other entries still
        // get buttons.
        for (int i = 0; i < subEqs.size(); i++) {
            EquationButton eButton = (EquationButton) subEqs.get(i);
            final String subEq = eButton.getEquation();
            Image subImg = eButton.getImage();

            try {
                if (subImg == null) {
                    Block block = parser.parse(subEq);
                    subImg = parser.createBlockImage(block);
                }

                SubEqButtonEx button = new SubEqButtonEx(subImg);
                button.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        try {
                            model.insert(subEq);
                            if (subEq.indexOf(DISPLET_EMPTY) != -1) {
                                model.selectLastBlock();
                            }
                            view.requestFocus();
                        } catch (Exception ex) {
                            // Any exception from the insert is printed with a beep instead of
                            // being propagated.
                            ex.printStackTrace();
                            Toolkit.getDefaultToolkit().beep();
                        }
                    }
                });
                p.add(button);
            } catch (ParseException e) {
                System.out.println("failed to parse " + subEq);
                e.printStackTrace();
            }
        }

        // Runs after all buttons are added, because the size depends on how many there are and on
        // the largest one.
        revalidatePanel(p);
    }
}

/*
 * Supplies the English user-interface strings as a list resource bundle keyed by the same strings
 * as the Russian base table. Values name the action and, where one exists, its shortcut in
 * brackets. Keys absent here fall back to the base bundle under ResourceBundle parent lookup.
 * Examples are the symbol-group entries, which then appear in Russian.
 */
package daltevex.editor;

import java.util.ListResourceBundle;

public class Resources_en extends ListResourceBundle {

	/**
	 * Returns the static table below, so every instance shares one set of rows.
	 */
	public Object[][] getContents() {
		return this.contents;
  	}	
	
	/**
	 * Keys must match the base table exactly, including spaces, or lookups fall through to the
	 * Russian text.
	 */
	static final Object[][] contents = {
		
      {	"warning",        	   "Warning" },
      {	"error",        	  	"Error" },

      {	"ok",             	   "Ok" },
      {	"cancel",         	  "Cancel" },
      {	"yes",            	   "Yes" },
      {	"no",            	      "No" },

      {	"images",		        "Images" },
      {	"symbols",		         "Symbols" },
      {	"equation editor",	        "Equation Editor" },
      {	"image picker",	    	"Image Picker" },
      {	"symbol picker",	    "Symbol Picker" },
      {	"visual editor",		 "Visual Editor" },

      {	"select all",		       "Select All (Ctrl+A)" },
      {	"copy",			            "Copy (Ctrl+C)" },
      {	"cut",			            "Cut (Ctrl+X)" },
      {	"paste",			     "Paste (Ctrl+V)" },

      {	"insert formula",       "Insert Formula (Alt+E)" },
      {	"insert image",       	"Insert Image (Ctrl+I)" },
      {	"insert greek",        "Insert Greek Letter (Ctrl+Alt+S)" },
      {	"insert sign",           "Insert Symbol (Alt+S)" },
      {	"insert list",             "Insert List" },
      {	"insert applet",        "Insert Applet" },
      {	"insert table",       	  "Insert Table (Alt+T)" },
      {	"insert graph",       	  "Insert Graph" },
      {	"insert link",        	   "Insert Link (Alt+A)" },
      {	"insert field",       	  "Insert Field (Alt+F)" },

      {	"align left",       	  "Align Left (Ctrl+L)" },
      {	"align right",       	     "Align Right (Ctrl+R)" },
      {	"align center",       	   "Align Center (Ctrl+E)" },
      {	"align justify",       	  "Align Justify (Ctrl+J)" },

      {	"nobr",       	            "Prohibit Break" },
      {	"br",      	    	          "Break The Line (Shift+Enter)" },
      {	"superscript",      	    	     "Superscript (Ctrl+Shift+=)" },
      {	"subscript",      	    	      "Subscript (Ctrl+=)" },
      {	"math",      	    	        "Math Style (Ctrl+M)" },	
      {	"not",      	    	        "To Lowercase (Alt+N)" },	
      
      {	"next step",	          "Next Step" },
      {	"to the last step",	 "Show Last Step" },
      {	"prev step",	          "Previous Step" },
      {	"to the first step",	"Show First Step" },
      
      {	"step number",        "Current Step Number" },
      {	"step point",            "Step Point" },
      {	"new step",             "Create New Step" },
      {	"del step",          	    "Delete Step" },
      {	"point",      	  "Point:" },

      {	"greek", 			   "Greek Letters" },
      {	"sign", 			  	"Signs" },
	};
}

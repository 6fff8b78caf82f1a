/*
 * Supplies the default user-interface strings, in Russian, as a key/value table for a list
 * resource bundle. Each row pairs a lookup key with its display text, and many texts carry the
 * keyboard shortcut in brackets. Under standard ResourceBundle lookup, this base bundle is the
 * parent of the locale bundles. A key missing from a locale bundle is looked up here. It also
 * answers for any locale that has no bundle of its own.
 */
package daltevex.editor;

import java.util.ListResourceBundle;

public class Resources extends ListResourceBundle {
	
	/**
	 * Hands ListResourceBundle the shared static table, which it reads to build its key lookup
	 * when a string is first requested.
	 */
	public Object[][] getContents() {
		return this.contents;
  	}	
	
	/**
	 * Each row must be exactly one key and one value, and neither may be null. The three
	 * symbol-group keys below have no English counterpart.
	 */
	static final Object[][] contents = {
      {	"warning",        	    "Внимание" },
      {	"error",        		"Ошибка"},

      {	"ok",             	    "Ok" },
      {	"cancel",         	     "Отмена" },
      {	"yes",            	    "Да" },
      {	"no",            		"Нет" },
      
      {	"images",		        "Рисунки" },
      {	"symbols",		        "Символы" },
      {	"equation editor",  	    "Редактор Формул" },
      {	"image picker",     	    "Список рисунков" },
      {	"symbol picker",  	     "Список символов" },
      {	"visual editor",		   "Визуальный редактор" },

      {	"groups of symbols",		"Группы символов" },
      {	"current group",		    "Текущая группа символов" },
      {	"frequent",		        "Часто используемые формы" },
      
      {	"select all",	        "Выделить всё (Ctrl+A)" },
      {	"copy",	        	    "Копировать (Ctrl+C)" },
      {	"cut",	        	    "Вырезать (Ctrl+X)" },
      {	"paste",	        	"Вставить (Ctrl+V)" },

      {	"insert formula",  	    "Вставить формулу (Alt+E)" },
      {	"insert image",    	    "Вставить рисунок (Ctrl+I)" },
      {	"insert greek",    	     "Вставить греческую букву (Ctrl+Alt+S)" },
      {	"insert sign",     	      "Вставить символ (Alt+S)" },
      {	"insert list",     	      "Вставить список" },
      {	"insert applet",     	  "Вставить апплет" },
      {	"insert table",     	   "Вставить таблицу (Alt+T)" },
      {	"insert graph",     	   "Вставить график" },
      {	"insert link",     	     "Вставить ссылку (Alt+A)" },
      {	"insert field",     	    "Вставить поле (Alt+F)" },

      {	"align left",      	    "Выровнять по левому краю (Ctrl+L)" },
      {	"align right",      	   "Выровнять по правому краю (Ctrl+R)" },
      {	"align center",      	  "Выровнять по центру (Ctrl+E)" },
      {	"align justify",      	  "Выровнять по ширине (Ctrl+J)" },

      {	"nobr",      	    	         "Запретить разрыв строки" },
      {	"br",      	    	          "Разрыв строки (Shift+Enter)" },
      {	"superscript",      	    	     "Верхний индекс (Ctrl+Shift+=)" },
      {	"subscript",      	    	      "Нижний индекс (Ctrl+=)" },
      {	"math",      	    	   "Математический стиль (Ctrl+M)" },
      {	"not",      	    	   "Отрицание (Alt+N)" },
      
      {	"next step",      	    "Следующий шаг" },
      {	"to the last step",	 "Показать последний шаг" },
      {	"prev step",      	    "Предыдущий шаг" },
      {	"to the first step",	 "Показать первый шаг" },

      {	"step number",    	"Номер шага" },
      {	"step point",     	    "Оценка шага" },
      {	"new step",     	   "Добавить шаг" },
      {	"del step",     	  "Удалитьь шаг" },
      {	"point",     	      "Оценка:" },

      {	"greek", 			"Греческие буквы" },
      {	"sign",	 			"Знаки" },
	};
};

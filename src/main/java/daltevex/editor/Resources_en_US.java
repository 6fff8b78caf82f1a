/*
 * Gives the en_US locale the English table by inheriting all its rows.
 */
package daltevex.editor;

class Resources_en_US extends daltevex.editor.Resources_en {}

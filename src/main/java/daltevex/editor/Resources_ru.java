/*
 * Gives the ru locale the base Russian table by inheriting it unchanged.
 */
package daltevex.editor;

class Resources_ru extends daltevex.editor.Resources {}

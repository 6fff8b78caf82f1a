/*
 * Gives the ru_RU locale the base Russian table by inheriting it unchanged.
 */
package daltevex.editor;

class Resources_ru_RU extends daltevex.editor.Resources {}

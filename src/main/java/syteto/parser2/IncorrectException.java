/*
 * Checked exception, with no fields, that the parser raises for malformed input.
 */
package syteto.parser2;

public class IncorrectException extends Exception
{
} // class IncorrectException

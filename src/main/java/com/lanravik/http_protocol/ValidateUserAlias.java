/*
 * Declares an empty class in the protocol package, with no members.
 */
package com.lanravik.http_protocol;

public class ValidateUserAlias 
{
}

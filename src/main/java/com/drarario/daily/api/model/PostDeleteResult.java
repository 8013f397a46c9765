/*
 * Adds nothing to BooleanResult; it only gives the delete answer its own type.
 */
package com.drarario.daily.api.model;

public class PostDeleteResult extends BooleanResult {
}

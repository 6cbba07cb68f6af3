/*
 * Declares one method that returns a list of any element type.
 */
package com.zenrerel.effectimage.gallery;

import java.util.List;

/**
 * List provider interface.
 */
public interface AbstructProvider {

    public List<?> getList();
}

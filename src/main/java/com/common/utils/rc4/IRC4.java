package com.common.utils.rc4;

/**
 * An RC4 cipher keyed at creation (see RC4Factory).
 */
public interface IRC4 {
}

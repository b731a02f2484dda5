/*
 * A provider's login failure, with code -1 and the provider's name before the message.
 */
package com.brareno.sns.exception;

import com.brareno.base.exception.PPException;
import com.brareno.sns.model.SnsProvider;

/**
 * A provider's login failed.
 */
public class PPSnsException extends PPException {

    public PPSnsException(SnsProvider provider, String message) {
        super(-1, provider.name() + ": " + message);
    }
}

package com.fasterxml.jackson.databind.deser.std;

import tokens.TokenBuffer;
import tokens.TokenParser;

import java.io.Serializable;

import binding.DeserializationContext;
import binding.ValueDeserializer;
import binding.ValueDeserializerBase;

/**
 * Turns a key string into a value of U by handing it to the delegate V as a single string token.
 */
public final class j_2 extends ValueDeserializerBase implements Serializable {
    public final Class<?> U;
    public final ValueDeserializer V;

    public j_2(Class<?> valueClass, ValueDeserializer deserializer) {
        super(0);
        U = valueClass;
        V = deserializer;
    }

    @Override
    public final Object a(String value, DeserializationContext ctxt) {
        Class<?> valueClass = U;
        // A null key returns null without calling the delegate.
        if (value == null) {
            return null;
        }
        // Feed the string through a token buffer so the delegate can parse it
        TokenBuffer buffer = ctxt.newTokenBuffer(ctxt.parser);
        buffer.writeString(value);
        try {
            TokenParser parser = buffer.asParser(buffer.codec);
            parser.nextToken();
            Object result = V.deserialize(parser, ctxt);

            // A null from the delegate is reported as an invalid key. If handleInvalidKey returns,
            // throw null raises a NullPointerException.
            if (result == null) {
                ctxt.handleInvalidKey(valueClass, value, "not a valid representation");
                throw null;
            }
            return result;
        } catch (Exception e) {
            ctxt.handleInvalidKey(valueClass, value, "not a valid representation: %s", e.getMessage());
            throw null;
        }
    }

}

/*
 * Key deserializer that turns a map key string into a value. It writes the key into a token buffer
 * as a JSON string and runs the stored value deserializer over it. Null keys map to null. A null
 * result or any exception is reported through handleWeirdKey against the stored class.
 */
package com.fasterxml.jackson.databind.deser.std;

import com.fasterxml.jackson.databind.util.TokenBuffer;
import com.fasterxml.jackson.core.JsonParser;

import java.io.IOException;
import java.io.Serializable;

import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.KeyDeserializer;

public final class DelegatingKeyDeserializer extends KeyDeserializer implements Serializable {
    /**
     * This class is used only when an invalid key is reported.
     */
    public final Class<?> U;
    public final JsonDeserializer V;

    public DelegatingKeyDeserializer(Class<?> valueClass, JsonDeserializer deserializer) {
        super();
        U = valueClass;
        V = deserializer;
    }

    @Override
    public final Object deserializeKey(String value, DeserializationContext ctxt) throws IOException {
        Class<?> valueClass = U;
        if (value == null) {
            return null;
        }
        // Feed the string through a token buffer so the delegate can parse it
        TokenBuffer buffer = ctxt.bufferForInputBuffering(ctxt.getParser());
        buffer.writeString(value);
        try {
            JsonParser parser = buffer.asParser(buffer.getCodec());
            // Moves to the string token so the delegate starts on the current value, which
            // deserializers expect.
            parser.nextToken();
            Object result = V.deserialize(parser, ctxt);

            if (result == null) {
                ctxt.handleWeirdKey(valueClass, value, "not a valid representation");
                throw null;
            }
            return result;
        } catch (Exception e) {
            ctxt.handleWeirdKey(valueClass, value, "not a valid representation: %s", e.getMessage());
            throw null;
        }
    }

}

/*
 * Names the two integration types, sdk and api; fromValue matches the string exactly and returns
 * null when nothing matches.
 */
package com.braleno.sdk.models;

public class Integration
{
    public enum Type
    {
        SDK("sdk"),
        API("api");
        public final String value;

        Type(String val)
        {
            value = val;
        }

        static Type fromValue(String value)
        {
            for (Type type : Type.values())
                if (type.value.equals(value))
                    return type;
            return null;
        }
    }
}

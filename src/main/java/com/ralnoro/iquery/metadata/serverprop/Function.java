package com.ralnoro.iquery.metadata.serverprop;

/**
 * A function a query server supports: its ID, its name in the server's language, and the type it returns.
 */
public class Function {

    private final FunctionNameID functionNameID;
    private final String name;
    private final int returnType;

    public Function(FunctionNameID functionNameID, String name, int returnType) {
        this.functionNameID = functionNameID;
        this.name = name;
        this.returnType = returnType;
    }

    public FunctionNameID getFunctionNameID() {
        return functionNameID;
    }

    public String getName() {
        return name;
    }

    /** @return the expression type of the function's result. */
    public int getReturnType() {
        return returnType;
    }

    public String toString() {
        return name;
    }
}

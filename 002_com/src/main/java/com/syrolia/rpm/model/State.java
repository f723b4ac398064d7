package com.syrolia.rpm.model;

import java.io.IOException;

/**
 * Adds enter and exit hooks, which Session.setState calls, to DefaultState.
 */
public class State extends DefaultState {

    public void enter() throws IOException { }

    public void exit() { }
}

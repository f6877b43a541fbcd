/*
 * A stand-in for the comScore Analytics SDK's Configuration (5.x API), because no registry serves the SDK. It
 * keeps the publisher clients that Analytics reports for.
 */
package com.comscore;

import java.util.ArrayList;
import java.util.List;

public class Configuration {

    final List<PublisherConfiguration> mClients = new ArrayList<>();

    public synchronized void addClient(PublisherConfiguration client) {
        mClients.add(client);
    }
}

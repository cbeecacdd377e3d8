// Stand-in for NeoForge's payload registration (mod bus).
package net.neoforged.neoforge.network.event;

import java.util.ArrayList;
import java.util.List;


import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    private final List<PayloadRegistrar> registrars = new ArrayList<>();

    /** The version counts only when a client connects, which does not happen here. */
    public PayloadRegistrar registrar(String version) {
        PayloadRegistrar registrar = new PayloadRegistrar();
        registrars.add(registrar);
        return registrar;
    }

    /** Stand-in only: the registrars handed out, in order. */
    public List<PayloadRegistrar> getRegistrars() {
        return List.copyOf(registrars);
    }
}

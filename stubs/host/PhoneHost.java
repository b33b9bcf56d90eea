/*
 * Stand-in for the phone's application manager services that MicroEmulator lacks: the
 * MIDP 2.0 push registry (alarms and push connections, see PushRegistryStandIn) and the
 * JSR-120 sms:// connection with its inbox (see SmsInbox).
 *
 * Loaded by MicroEmulator as an extension:  --impl host.PhoneHost
 * (this class, the javax.wireless.messaging stand-in and the MIDlet's classes must be on the
 * emulator JVM's class path).
 */
package host;

import java.util.Map;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;

public class PhoneHost implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, new PushRegistryStandIn());
        ImplFactory.registerGCF("sms", new SmsInbox());
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }
}

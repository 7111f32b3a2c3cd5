package standin.render;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.omg.CORBA.ORB;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;
import org.omg.PortableServer.Servant;

/**
 * Part of the stand-in render servers: starts an ORB for one CORBA servant (VistaStandIn,
 * CCVStandIn) on the given host and hands back its stringified reference, as the Vista and CCV
 * renderers did for their clients.
 */
class OrbExporter
{
    ORB orb;
    String reference;

    OrbExporter( Servant servant, String host ) throws Exception
    {
        Properties props = new Properties();
        props.put( "com.sun.corba.ee.ORBServerHost", host );
        orb = ORB.init( new String[0], props );
        POA rootPOA = POAHelper.narrow( orb.resolve_initial_references( "RootPOA" ) );
        rootPOA.the_POAManager().activate();
        reference = orb.object_to_string( rootPOA.servant_to_reference( servant ) );
    }

    /**
     *  Write the reference as the first line of refFile
     */
    void writeReference( String refFile ) throws IOException
    {
        FileWriter out = new FileWriter( refFile );
        out.write( reference + "\n" );
        out.close();
    }

    void stop()
    {
        orb.shutdown( false );
        orb.destroy();
    }
}

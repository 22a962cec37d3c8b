/*
 * Runs three jobs in turn inside one new temp directory. It builds a .pfx, writes it to disk and
 * lists its certificates. It writes a two-entry 7z archive with Commons Compress, then lists and
 * extracts it through ArchiveSession. Last, it points AdWordsConnector.REPORT_URL at a local
 * AdReportService and prints the "success" attribute of the test connection.
 */
package SelriRex;

import java.nio.file.Files;
import java.nio.file.Path;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;

/**
 * A few jobs of the library end to end, on input made here: a .pfx built with KeyCertUtil and
 * opened with the PKCS#12 store, a 7z archive listed and extracted, and the ad-report test
 * connection run against the stand-in report service (stubs/), with the stand-in host context.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Path dir = Files.createTempDirectory("selrirex-example");

		byte[] pfx = KeyCertUtil.buildPkcs12("CN=Example, O=Acme", 1, "pw", 30, null, null, null, 2048, "SHA256");
		Path pfxFile = Files.write(dir.resolve("example.pfx"), pfx);
		System.out.println("Built " + pfxFile + " (" + pfx.length + " bytes) with KeyCertUtil.buildPkcs12");
		Pkcs12Store store = new Pkcs12Store();
		// The file's path goes in as bytes, with "pw", the password the file was built with.
		store.open(2, pfxFile.toString().getBytes(), "pw");
		store.listCertificates((pem, subject, issuer, serial, hasKey) ->
				System.out.println("  PKCS#12 store: subject " + subject + ", serial " + serial + ", private key " + hasKey));

		Path archive = dir.resolve("example.7z");
		// Try-with-resources closes the SevenZOutputFile, which finishes the archive before
		// ArchiveSession opens it.
		try (SevenZOutputFile out = new SevenZOutputFile(archive.toFile())) {
			for (String name : new String[] {"notes/a.txt", "notes/b.txt"}) {
				SevenZArchiveEntry entry = new SevenZArchiveEntry();
				entry.setName(name);
				out.putArchiveEntry(entry);
				// Each entry is its line repeated 20 times: "contents of notes/a.txt\n" is 24
				// characters, so 24 × 20 = 480 bytes.
				out.write(("contents of " + name + "\n").repeat(20).getBytes());
				out.closeArchiveEntry();
			}
		}
		ArchiveSession session = new ArchiveSession(archive.toString(), null);
		session.open();
		System.out.println("Listed " + archive + ":");
		for (Object item : session.getItems()) {
			// getItems returns a raw Vector, so each item is cast to FileEntry.
			System.out.println("  " + ((FileEntry) item).getName() + " (" + ((FileEntry) item).getSize() + " bytes)");
		}
		session.extract(dir.resolve("out").toString());
		session.close();
		// The first line read back is "contents of notes/a.txt".
		System.out.println("Extracted notes/a.txt: " + Files.readAllLines(dir.resolve("out/notes/a.txt")).get(0));

		AdReportService service = new AdReportService();
		service.addReport("CAMPAIGN_PERFORMANCE_REPORT", "CampaignId,Clicks\n101,3\n");
		// The static URL is set before execute so the request goes to the local service; it stays
		// changed for the rest of the process.
		AdWordsConnector.REPORT_URL = service.url();
		OperationContext ctx = new OperationContext();
		ctx.connection.set("oauthaccesstoken", "example-token");
		ctx.connection.set("apiversion", "v201809");
		// Credentials come from ctx.connection; the result is read from the first entry of
		// ctx.outputs.
		new GoogleAdWordsTestConnection().execute(ctx);
		service.stop();
		System.out.println("Ad-report test connection against " + service.url() + ": success="
				+ ctx.outputs.get(0).getAttribute("success"));
	}
}

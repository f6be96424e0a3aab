/*
 * Turns the URL read from an NFC-e QR code into a Cupom with store name, issue date, total,
 * discount and items, and delivers it through Callbacks. startProcessing checks and normalises the
 * URL, then fetches the page with Jsoup on the calling worker thread, or, for hosts under
 * rj.gov.br, renders it in a WebView whose JavaScript bridge passes the finished HTML back. Both
 * paths end in processDocument, which picks a layout parser by substrings of the URL; the parsers
 * spread any discount over the items through applyDiscount. Callbacks are posted to the main
 * thread through a Handler. The url field is rewritten by startProcessing and read later by
 * processDocument and getUrl, so startProcessing must run first.
 */
package cicero.minhasfinancas.util.finances.nfce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.WorkerThread;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint({})
public class NfceProcessor {

    // Rewritten by startProcessing so it starts at "http"; processDocument reads it to choose a
    // parser and copies it into cupom.url.
    private String url;
    private Callbacks callbacks;
    // Set by loadInWebView on the main thread and cleared by detachWebView once parsing begins;
    // null on the Jsoup path.
    private WebView webView;
    // Used only to construct the WebView.
    private Context context;

    public NfceProcessor(Context context, String url, Callbacks callbacks){
        this.context = context;
        this.url = url;
        this.callbacks = callbacks;
    }

    // Registered under the name "HtmlExposer"; showHTML is called by the script injected in
    // onPageFinished and runs on a WebView background thread, not the main thread, which is why
    // processDocument posts every callback.
    class JavaScriptInterface{
        @JavascriptInterface
        public void showHTML(final String html){
            // onPageFinished fires for each page load, so only HTML containing the DANFE heading
            // is parsed; other pages are silently ignored and produce no callback.
            if(!TextUtils.isEmpty(html) && html.contains("DOCUMENTO AUXILIAR DA NOTA FISCAL DE CONSUMIDOR")){
                Document doc = Jsoup.parse(html);
                processDocument(doc);
            }
        }
    }

    // Marked @WorkerThread because, outside rj.gov.br, fetchDocument performs a blocking network
    // request on the calling thread.
    @SuppressLint({})
    @WorkerThread
    public void startProcessing(){

        // Thrown on the caller's thread rather than reported, since there is no callback to report
        // to.
        if(callbacks == null)
            throw new RuntimeException("O callback não foi informado.");

        try {
            // Rejected before any network access, with the reason given to the user through
            // onError.
            if(url.contains("pb.gov"))
                throw new NfceProcessorException("Infelizmente esse recurso não funciona com cupons da Paraíba, pois eles pedem confirmação de captcha (Não sou um robô) e o app não consegue fazer essa confirmação automaticamente. Além disso, após a confirmação, o que se tem é uma imagem do cupom, impossibilitando o processamento.");

            if(url.endsWith("==") || !url.contains("http"))
                throw new NfceProcessorException("Esse QR Code não é válido, pois não possui uma URL para a NFC-e");

            if(!url.startsWith("http://"))
                url = url.substring(url.indexOf("http"));

            // The WebView must be created on the main thread, so it is posted; other hosts are
            // fetched and parsed synchronously here.
            if(isHostWithin(url, "rj.gov.br"))
                postToMainThread(() -> loadInWebView());
            else
                processDocument(fetchDocument(url));

        }catch(Exception ex){
            // Reaches onError for validation failures and network errors from fetchDocument;
            // parsing errors are caught inside processDocument instead.
            postToMainThread(() -> reportException(ex));
        }
    }

    // Renders the page in a WebView and hands the resulting HTML back through the JavaScript interface
    private void loadInWebView(){

        webView = new WebView(context);
        webView.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = webView.getSettings();
        // JavaScript must be on both for the portal page and for the injected "javascript:" URL
        // that calls the bridge.
        webSettings.setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JavaScriptInterface(), "HtmlExposer");
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url){
                // innerHTML of the html element excludes the element itself, so the script wraps
                // it in html tags again before passing it to showHTML.
                webView.loadUrl("javascript:window.HtmlExposer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
            }
        });
        webView.loadUrl(url);

    }

    private static boolean isHostWithin(String url, String domain) {
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        host = host.toLowerCase();
        return host.equals(domain) || host.endsWith("." + domain);
    }

    // Blocking GET with a desktop browser user agent and a 10000 ms timeout; network failures or
    // timeouts surface as IOException to the caller.
    private Document fetchDocument(String url) throws IOException {
        return Jsoup.connect(url).userAgent("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:23.0) Gecko/20100101 Firefox/23.0").timeout(10000).get();
    }

    // Runs on the worker thread or the WebView bridge thread. Each parser returns only after it
    // has filled its own Cupom, so if one throws, the local cupom is still the fresh instance
    // created below, and the catch block uses that to decide how to report.
    private void processDocument(Document document) {

        if(callbacks == null)
            throw new RuntimeException("O callback não foi informado.");

        // Initialised before the try so the catch block can inspect it.
        Cupom cupom = new Cupom();

        try {
            // Posted first so, as main-thread posts run in order, the WebView client is removed
            // before any result callback and no further onPageFinished pushes more HTML.
            postToMainThread(() -> detachWebView());

            // Branches test substrings of the whole URL, not the host, in this order; the first
            // match wins.
            if(url.contains("rs.gov.br")) {

                // The coupon sits in an iframe whose src is fetched as a second blocking request;
                // a missing iframe raises a NullPointerException that the catch reports as a
                // processing failure.
                Element iframeEl = document.getElementById("iframeConteudo");
                String src = iframeEl.attr("src");

                document = fetchDocument(src);
                cupom = parseRioGrandeDoSulLayout(document);

            }else if(url.contains("pe.gov.br")) {

                // Jsoup's HTML parser lower-cases tag names, which is why the XML tags are looked
                // up as "xnome", "dhemi" and so on.
                cupom = parsePernambucoXml(document);

            }else if(url.contains("to.gov.br")) {

                // A non-empty alert banner means the portal returned a message instead of a
                // coupon; its text is shown to the user and parsing stops.
                Elements message = document.getElementsByClass("mensagemAlerta");
                if(message != null && !TextUtils.isEmpty(message.text())) {
                    postToMainThread(() -> reportElementsError(message));
                    return;
                }

                cupom = parseTocantinsLayout(document);

            }else if(url.contains("pr.gov.br")) {

                cupom = parseParanaLayout(document);

            }else if(url.contains("am.gov.br")) {

                cupom = parseAmazonasLayout(document);

            }else if(url.contains("sefaz.ma")) {

                // Thrown as NfceProcessorHandledException so the catch reports only the message
                // and logs nothing to Crashlytics.
                throw new NfceProcessorHandledException("A NFCe do estado do Maranhão solicita validação CAPTCHA (Não sou robô) e por esse motivo o app não poderá processar cupons desse estado.");

            }else if(url.contains("mg.gov")) {

                throw new NfceProcessorHandledException("As NFCes do estado de Minas Gerais não possuem um certificado válido e por esse motivo o app não poderá processar cupons desse estado por enquanto. Em breve isso poderá ser corrigido.");

            }else{

                // Either label means the portal returned a message instead of a coupon;
                // reportLabelError shows the first one present.
                Element temp = document.getElementById("lblInformacao");
                Element temp2 = document.getElementById("lbl_invalido");
                if(temp != null || temp2 != null) {
                    postToMainThread(() -> reportLabelError(temp, temp2));
                    return;
                }

                cupom = parseDefaultLayout(document);

            }

            cupom.url = url;

            // Effectively final copies, needed because document and cupom are reassigned above and
            // lambdas can only capture final values.
            Document doc = document;
            Cupom mCupom = cupom;

            // More than one item goes to onItemsFound with the parsed document; zero or one item
            // goes straight to onSuccess, and a single item's description already replaced the
            // coupon description in the parser.
            if (cupom.items != null && cupom.items.size() > 1) {
                postToMainThread(() -> deliverCupomWithItems(doc, mCupom));
            } else {
                postToMainThread(() -> deliverSimpleCupom(mCupom));
            }

        }catch(final Exception ex){

            if (ex instanceof NfceProcessorHandledException) {
                postToMainThread(() -> reportHandledError(ex));
            } else if (cupom.items == null && cupom.totalValue == null) {
                FirebaseCrashlytics.getInstance().log("Cupom não processado corretamente: " + url);
                FirebaseCrashlytics.getInstance().recordException(ex);
                postToMainThread(() -> reportProcessingFailure());
            } else {
                // Otherwise a parser did return, so the coupon is delivered as a success despite
                // the later exception.
                Cupom cupm = cupom;
                postToMainThread(() -> deliverCupom(cupm));
            }

        }
    }

    // Runs on the main thread; removing the client drops the onPageFinished override so no more
    // HTML is injected.
    private void detachWebView() {
        if (webView != null) {
            webView.setWebViewClient(null);
            webView = null;
        }
    }

    // Rewraps the message so the callback receives an NfceProcessorException rather than the
    // handled marker type.
    private void reportHandledError(Exception ex) {
        callbacks.onError(new NfceProcessorException(ex.getMessage()));
    }

    private void reportProcessingFailure() {
        String msg = "Não foi possível processar esse cupom, mas seu link foi enviado ao desenvolvedor para análise.";
        callbacks.onError(new NfceProcessorException(msg));
    }

    private void deliverSimpleCupom(Cupom cupom) {
        callbacks.onSuccess(cupom);
    }

    // Same callback as deliverSimpleCupom; used when a coupon survives an exception raised after
    // parsing.
    private void deliverCupom(Cupom cupom) {
        callbacks.onSuccess(cupom);
    }

    private void deliverCupomWithItems(Document doc, Cupom cupom) {
        callbacks.onItemsFound(doc, cupom);
    }

    // A new Handler on the main looper per call; runnables posted from one thread run in the order
    // they were posted.
    private void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void reportException(Exception ex) {
        callbacks.onError(ex);
    }

    private void reportElementsError(Elements message) {
        String msg = "A seguinte mensagem de erro foi retornada ao consultar esse cupom: \n\n" + message.text();
        callbacks.onError(new NfceProcessorException(msg));
    }

    // temp wins when both labels exist; temp2 is read only when temp is null, and the caller
    // guarantees at least one is present.
    private void reportLabelError(Element temp, Element temp2) {
        String msg = "A seguinte mensagem de erro foi retornada ao consultar esse cupom: \n\n" + (temp != null ? temp.text() : temp2.text());
        callbacks.onError(new NfceProcessorException(msg));
    }

    // Every method is invoked on the main thread by this class's posted runnables.
    public interface Callbacks {
        void onError(Exception ex);
        void onSuccess(Cupom cupom);
        void onItemsFound(Document document, Cupom cupomWithoutItems);
    }

    // Before startProcessing this is the raw QR code text; afterwards it is the normalised URL.
    public String getUrl() {
        return url;
    }

    // Spreads the coupon discount over the items in order, zeroing item values until it is used up
    private Cupom applyDiscount(Cupom cupom) {

        // Mutates the items in place and returns the same object. Example: items 3.00, 5.00, 2.00
        // with discount 4.50: the first becomes 0.00 with discount 3.00, 1.50 remains; the second
        // becomes 3.50 with discount 1.50; the third is untouched. A null, zero or negative
        // discount changes nothing, and items must be non-null when the discount is positive.
        Double discount = cupom.discountValue;

        if (discount != null && discount > 0 && !cupom.items.isEmpty()) {
            double discountLeft = cupom.discountValue;

            for (int i = 0; i < cupom.items.size() && discountLeft > 0; i++) {
                if (cupom.items.get(i).totalPrice <= discountLeft) {
                    discountLeft -= cupom.items.get(i).totalPrice;

                    cupom.items.get(i).discount = cupom.items.get(i).totalPrice;
                    cupom.items.get(i).totalPrice = 0.;
                } else {
                    cupom.items.get(i).totalPrice -= discountLeft;

                    cupom.items.get(i).discount = discountLeft;
                    discountLeft = 0.;
                }
            }
        }

        return cupom;
    }

    // Money values are read by removing every non-digit and dividing by 100, so "R$ 1.234,56"
    // becomes 123456 and then 1234.56; this holds only when the text shows two decimal digits.
    private Cupom parseAmazonasLayout(Document document){
        Cupom cupom = new Cupom();

        ArrayList<Element> elms = document.getElementsByClass("NFCCabecalho_SubTitulo1");
        cupom.storeName = cupom.description = elms.get(0).text();
        cupom.items = new ArrayList<>();

        try {
            // The fourth subtitle holds the issue time between "Emissão: " (9 characters, hence
            // +9) and " - Via"; any failure falls back to the current time.
            Element element = document.getElementsByClass("NFCCabecalho_SubTitulo").get(3);
            String datetime = element.text();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            cupom.issueDate = sdf.parse(datetime.substring(datetime.indexOf("Emissão: ")+9, datetime.indexOf(" - Via")));
        }catch(Exception ex) {
            cupom.issueDate = new Date();
        }

        // In the fifth header block the right-aligned cells hold the item count at index 0, the
        // total at 1 and the discount at 2.
        elms = document.getElementsByClass("NFCCabecalho").get(4).getElementsByClass("NFCDetalhe_Item_Right");

        try {
            cupom.totalValue = Double.parseDouble(elms.get(1).text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.totalValue = 0.d;
        }
        try {
            cupom.discountValue = Double.parseDouble(elms.get(2).text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.discountValue = 0.d;
        }

        // Not guarded: a missing or non-numeric count throws and aborts the whole parse.
        int num = Integer.parseInt(elms.get(0).text());

        if(num > 0) {
            for (int i = 1; i <= num; i++) {
                // Item ids are literally "Item + 1", "Item + 2" and so on; ids that are absent are
                // skipped, but a malformed item throws and aborts the parse.
                Element tmp = document.getElementById("Item + " + i);

                if (tmp != null) {
                    ArrayList<Element> valuesL = tmp.getElementsByClass("NFCDetalhe_Item_Left");
                    ArrayList<Element> valuesR = tmp.getElementsByClass("NFCDetalhe_Item_Right");
                    CupomItem item = new CupomItem();
                    item.description = valuesL.get(1).text();
                    item.totalPrice = Double.parseDouble(valuesR.get(1).text().replaceAll("[^0-9]", ""))/100d;
                    // Keeps the decimal comma, so "Qtde 1,500" becomes "1,500" and then 1.5.
                    item.quantity = Double.parseDouble(tmp.getElementsByClass("NFCDetalhe_Item_Center").text().replaceAll("[^0-9,]", "").replace(',', '.'));
                    item.unitPrice = Double.parseDouble(valuesR.get(0).text().replaceAll("[^0-9]", ""))/100d;
                    item.date = cupom.issueDate;
                    cupom.items.add(item);
                }
            }
        }

        if(cupom.items.size() == 1)
            cupom.description = cupom.items.get(0).description;

        applyDiscount(cupom);

        return cupom;
    }

    private Cupom parseDefaultLayout(Document document){
        Cupom cupom = new Cupom();

        // Layout read through the classes txtTopo, infos, txtMax and totalNumb, where totalNumb
        // index 0 is the item count and index 2 the discount; dates and amounts follow the same
        // rules as parseAmazonasLayout.
        cupom.storeName = cupom.description = document.getElementsByClass("txtTopo").get(0).text();
        cupom.items = new ArrayList<>();

        try {
            Element element = document.getElementById("infos");
            String datetime = element.text();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            cupom.issueDate = sdf.parse(datetime.substring(datetime.indexOf("Emissão: ")+9, datetime.indexOf(" - Via")));
        }catch(Exception ex) {
            cupom.issueDate = new Date();
        }

        try {
            cupom.totalValue = Double.parseDouble(document.getElementsByClass("txtMax").text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.totalValue = 0.d;
        }

        ArrayList<Element> elms = document.getElementsByClass("totalNumb");

        try {
            cupom.discountValue = Double.parseDouble(elms.get(2).text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.discountValue = 0.d;
        }

        int num = Integer.parseInt(elms.get(0).text());

        if(num > 0) {
            for (int i = 1; i <= num; i++) {
                Element tmp = document.getElementById("Item + " + i);

                if (tmp != null) {
                    CupomItem item = new CupomItem();
                    // Keeps only ASCII letters, digits and spaces, so accented letters are
                    // dropped, e.g. "PÃO" becomes "PO".
                    item.description = tmp.getElementsByClass("txtTit").get(0).getElementsByClass("txtTit").text().replaceAll("[^a-zA-Z0-9 ]", "");
                    item.totalPrice = Double.parseDouble(tmp.getElementsByClass("txtTit").get(1).getElementsByClass("valor").text().replaceAll("[^0-9]", ""))/100d;
                    item.quantity = Double.parseDouble(tmp.getElementsByClass("Rqtd").text().replaceAll("[^0-9,]", "").replace(',', '.'));
                    item.unitPrice = Double.parseDouble(tmp.getElementsByClass("RvlUnit").text().replaceAll("[^0-9]", ""))/100d;
                    item.date = cupom.issueDate;
                    cupom.items.add(item);
                }
            }
        }

        if(cupom.items.size() == 1)
            cupom.description = cupom.items.get(0).description;

        applyDiscount(cupom);

        return cupom;
    }

    private Cupom parseParanaLayout(Document document){
        Cupom cupom = new Cupom();

        // Same steps as parseDefaultLayout; only the item cells differ, using txtTit2 for the
        // description and txtTit3 for the item total.
        cupom.storeName = cupom.description = document.getElementsByClass("txtTopo").get(0).text();
        cupom.items = new ArrayList<>();

        try {
            Element element = document.getElementById("infos");
            String datetime = element.text();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            cupom.issueDate = sdf.parse(datetime.substring(datetime.indexOf("Emissão: ")+9, datetime.indexOf(" - Via")));
        }catch(Exception ex) {
            cupom.issueDate = new Date();
        }

        try {
            cupom.totalValue = Double.parseDouble(document.getElementsByClass("txtMax").text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.totalValue = 0.d;
        }

        ArrayList<Element> elms = document.getElementsByClass("totalNumb");

        try {
            cupom.discountValue = Double.parseDouble(elms.get(2).text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.discountValue = 0.d;
        }

        int num = Integer.parseInt(elms.get(0).text());

        if(num > 0) {
            for (int i = 1; i <= num; i++) {
                Element tmp = document.getElementById("Item + " + i);

                if (tmp != null) {
                    CupomItem item = new CupomItem();
                    // As in the default layout, description characters outside ASCII letters,
                    // digits and spaces are removed.
                    item.description = tmp.getElementsByClass("txtTit2").get(0).getElementsByClass("txtTit2").text().replaceAll("[^a-zA-Z0-9 ]", "");
                    item.totalPrice = Double.parseDouble(tmp.getElementsByClass("txtTit3").get(0).getElementsByClass("valor").text().replaceAll("[^0-9]", ""))/100d;
                    item.quantity = Double.parseDouble(tmp.getElementsByClass("Rqtd").text().replaceAll("[^0-9,]", "").replace(',', '.'));
                    item.unitPrice = Double.parseDouble(tmp.getElementsByClass("RvlUnit").text().replaceAll("[^0-9]", ""))/100d;
                    item.date = cupom.issueDate;
                    cupom.items.add(item);
                }
            }
        }

        if(cupom.items.size() == 1)
            cupom.description = cupom.items.get(0).description;

        applyDiscount(cupom);

        return cupom;
    }

    private Cupom parsePernambucoXml(Document document){
        Cupom cupom = new Cupom();

        cupom.storeName = cupom.description = document.getElementsByTag("xnome").text();
        cupom.items = new ArrayList<>();

        // The emission timestamp comes from the dhemi tag; a parse failure falls back to the
        // current time.
        try {
            String datetime = document.getElementsByTag("dhemi").text();

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZ");
            cupom.issueDate = sdf.parse(datetime);
        }catch(Exception ex) {
            cupom.issueDate = new Date();
        }

        try {
            // Strips the decimal point, so "25.90" becomes 2590 and then 25.90; the text must
            // carry two decimal digits.
            cupom.totalValue = Double.parseDouble(document.getElementsByTag("vpag").text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.totalValue = 0.d;
        }

        ArrayList<Element> listItem = document.getElementsByTag("det");
        if(listItem != null && listItem.size() > 0) {

            for(int i=0; i < listItem.size(); i++) {
                Element aux = listItem.get(i);
                CupomItem item = new CupomItem();

                item.description = aux.getElementsByTag("xprod").text();
                // Item values are plain decimals with a dot and parse directly; this layout
                // applies no discount.
                item.totalPrice = Double.parseDouble(aux.getElementsByTag("vprod").text());
                item.quantity = Double.parseDouble(aux.getElementsByTag("qcom").text());
                item.unitPrice = Double.parseDouble(aux.getElementsByTag("vuncom").text());
                item.date = cupom.issueDate;
                cupom.items.add(item);
            }
        }

        if(cupom.items.size() == 1)
            cupom.description = cupom.items.get(0).description;

        return cupom;
    }

    private Cupom parseRioGrandeDoSulLayout(Document document){
        ArrayList<Element> elms = document.getElementsByClass("NFCCabecalho_SubTitulo");
        Cupom cupom = new Cupom();
        // Subtitle 0 holds the store name and subtitle 2 the emission time; a missing subtitle
        // throws and aborts the parse.
        cupom.storeName = cupom.description = elms.get(0).text();
        String datetime = elms.get(2).text();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        try {
            // "Data de Emissão:" has 16 characters, so +17 also skips the following space; only
            // ParseException falls back to the current time.
            cupom.issueDate = sdf.parse(datetime.substring(datetime.indexOf("Data de Emissão:")+17));
        } catch (ParseException e) {
            cupom.issueDate = new Date();
        }
        cupom.items = new ArrayList<>();
        int count = 1;
        Element el = document.getElementById("Item + " + count);
        // Reads consecutive ids and stops at the first missing one, so later items after a gap are
        // not read.
        while (el != null) {
            ArrayList<Element> aux = el.children();
            CupomItem item = new CupomItem();
            // Child cells by position: 2 description, 3 quantity, 5 unit price, 6 item total.
            item.description = aux.get(2).text();
            item.quantity = Double.parseDouble(aux.get(3).text().replaceAll("[^0-9,]", "").replace(',', '.'));
            item.unitPrice = Double.parseDouble(aux.get(5).text().replaceAll("[^0-9]", ""))/100d;
            item.totalPrice = Double.parseDouble(aux.get(6).text().replaceAll("[^0-9]", ""))/100d;
            item.date = cupom.issueDate;
            cupom.items.add(item);
            count++;
            el = document.getElementById("Item + " + count);
        }

        try {
            // Totals sit in the last header block, with the total at index 1 and the discount at
            // index 3; a failure is logged to Crashlytics and the coupon keeps its items without
            // total or discount.
            el = document.getElementsByClass("NFCCabecalho").get(document.getElementsByClass("NFCCabecalho").size() - 1);
            elms = el.getElementsByClass("NFCDetalhe_Item");
            cupom.totalValue = Double.parseDouble(elms.get(1).text().replaceAll("[^0-9]", ""))/100d;
            cupom.discountValue = Double.parseDouble(elms.get(3).text().replaceAll("[^0-9]", ""))/100d;
            applyDiscount(cupom);

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        if(cupom.items.size() == 1)
            cupom.description = cupom.items.get(0).description;

        return cupom;
    }

    private Cupom parseTocantinsLayout(Document document){
        Cupom cupom = new Cupom();
        // The class and ids below are generated page identifiers, matched exactly as they appear
        // on the page.
        cupom.storeName = cupom.description = document.getElementsByClass("j_id_19:j_id_1u").text();
        cupom.items = new ArrayList<>();

        try {
            Element element = document.getElementById("j_id_19:j_id_2o:j_id_2p");
            // The eighth table cell of that panel holds the emission time; any failure falls back
            // to the current time.
            String date = element.getElementsByTag("td").get(7).text();

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            cupom.issueDate = sdf.parse(date);
        }catch(Exception ex) {
            cupom.issueDate = new Date();
        }

        // Running sum of item totals, compared with the coupon total after the loop.
        double total = 0.d;

        try {
            ArrayList<Element> elms = document.getElementsByClass("ui-g");
            // Total is the second cell of the tenth "ui-g" block; any failure leaves 0, which
            // skips the discount step below.
            cupom.totalValue = Double.parseDouble(elms.get(9).getElementsByClass("ui-panelgrid-cell").get(1).text().replaceAll("[^0-9]", ""))/100d;
        }catch (Exception ex) {
            cupom.totalValue = 0.d;
        }

        // Each item row carries a data-ri attribute; its role-tagged cells hold description at
        // index 2, quantity at 3, unit price at 4 and total at 5.
        ArrayList<Element> listItem = document.getElementsByAttribute("data-ri");
        if(listItem != null && listItem.size() > 0) {

            for(int i=0; i < listItem.size(); i++) {
                Element aux = listItem.get(i);
                ArrayList<Element> elms = aux.getElementsByAttribute("role");
                CupomItem item = new CupomItem();

                item.description = elms.get(2).text();
                item.totalPrice = Double.parseDouble(elms.get(5).text().replaceAll("[^0-9]", ""))/100d;
                // Quantity is parsed as-is, so it must already use a dot or no decimal separator.
                item.quantity = Double.parseDouble(elms.get(3).text());
                item.unitPrice = Double.parseDouble(elms.get(4).text().replaceAll("[^0-9]", ""))/100d;
                item.date = cupom.issueDate;
                cupom.items.add(item);

                total += item.totalPrice;
            }
        }

        // Exact double comparison: when a total was found, any gap between it and the sum of item
        // values, however small, is taken as a discount and spread over the items. If the items sum to
        // less than the total, the discount is negative and applyDiscount leaves the items
        // unchanged.
        if(cupom.totalValue > 0 && cupom.totalValue != total) {
            cupom.discountValue = total-cupom.totalValue;

            applyDiscount(cupom);
        }

        if(cupom.items.size() == 1)
            cupom.description = cupom.items.get(0).description;

        return cupom;
    }

    // Carries a user-facing message; startProcessing's validation and the report methods pass
    // these to onError.
    public class NfceProcessorException extends Exception{

        public NfceProcessorException(String errorMessage) {
            super(errorMessage);
        }
    }

    // Marks expected refusals so processDocument reports them without Crashlytics logging.
    public class NfceProcessorHandledException extends Exception{

        public NfceProcessorHandledException(String errorMessage) {
            super(errorMessage);
        }
    }
}

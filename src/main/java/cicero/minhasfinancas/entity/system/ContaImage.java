/*
 * Builds a fixed, process-wide catalogue of account images. Each entry pairs an integer code with
 * a label string resource, a drawable resource and, for many brand entries, an Android package
 * name. The catalogue is filled once during class initialisation: four generic account kinds with
 * codes 0 to 3 go in first, then the brand entries are gathered in a side list, sorted by their
 * resolved label text and appended. Callers turn a stored code back into its entry with
 * findByCode, which falls back to code 0. Display text and colour come from getNome and getCor,
 * both of which read through the App instance.
 */
package cicero.minhasfinancas.entity.system;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Mutable value holder whose identity, as far as equals is concerned, is the code alone, so a
 * persisted code is the only reference that reliably leads back to the same catalogue entry.
 */
public class ContaImage implements Serializable {

    /**
     * The anonymous ArrayList subclass runs its instance initializer exactly once, when this
     * static field is assigned during class initialisation, so every entry and the brand sort
     * exist before findByCode can read the list. Positions matter to anyone indexing directly:
     * indexes 0 to 3 hold codes 0 to 3, but brand positions follow the sorted labels, not the
     * codes.
     */
    public static final ArrayList<ContaImage> images = new ArrayList<ContaImage>(){{

        // A fresh object is created before each block's setters run; reusing the previous instance
        // would instead rewrite an element already added and leave the list holding repeated
        // references to one object.
        ContaImage image = new ContaImage();
        // Code 0 must remain in the list, because findByCode redirects every unknown code to it;
        // without it, that fallback would recurse until the stack overflows.
        image.setCode(0);
        image.setIconRes(R.drawable.ic_cc);
        image.setLabelRes(R.string.tipo_conta_corrente);
        // add is called on the list being constructed, since this block runs inside the anonymous
        // subclass, so the generic entries land at the head in the order written here.
        add(image);

        image = new ContaImage();
        image.setCode(1);
        image.setIconRes(R.drawable.ic_savings);
        image.setLabelRes(R.string.tipo_poupanca);
        add(image);

        image = new ContaImage();
        image.setCode(2);
        image.setIconRes(R.drawable.ic_wallet);
        image.setLabelRes(R.string.tipo_carteira);
        add(image);

        // No block for codes 0 to 3 calls setPackageName, so getPackageName returns null for every
        // generic entry.
        image = new ContaImage();
        image.setCode(3);
        image.setIconRes(R.drawable.ic_default_account);
        image.setLabelRes(R.string.padrao);
        add(image);

        // Brands are collected separately instead of being added directly, so they can be sorted
        // as one block and appended behind the generic entries; this keeps codes 0 to 3 at the
        // head whatever their label text.
        List<ContaImage> brands = new ArrayList<>();

        // Codes are assigned by hand, each block one greater than the last, from 4 up to 125. A
        // new brand needs the next unused code, because findByCode returns the first match in list
        // order, so a reused code would make one of the two entries unreachable.
        image = new ContaImage();
        image.setCode(4);
        image.setIconRes(R.drawable.ic_itau);
        image.setLabelRes(R.string.itau);
        // The package name is only stored here and exposed through getPackageName; nothing else in
        // this class reads it.
        image.setPackageName("com.itau");
        brands.add(image);

        image = new ContaImage();
        image.setCode(5);
        image.setIconRes(R.drawable.ic_bb);
        image.setLabelRes(R.string.banco_brasil);
        image.setPackageName("br.com.bb.android");
        brands.add(image);

        image = new ContaImage();
        image.setCode(6);
        image.setIconRes(R.drawable.ic_bradesco);
        // Setter order varies between blocks. This has no effect, because every field is written
        // before brands.add stores the object and the comparator only reads labelRes.
        image.setPackageName("com.bradesco");
        image.setLabelRes(R.string.bradesco);
        brands.add(image);

        image = new ContaImage();
        image.setCode(7);
        image.setIconRes(R.drawable.ic_santander);
        image.setLabelRes(R.string.santander);
        image.setPackageName("com.santander.app");
        brands.add(image);

        image = new ContaImage();
        image.setCode(8);
        image.setIconRes(R.drawable.ic_caixa);
        image.setLabelRes(R.string.caixa_economica_federal);
        image.setPackageName("br.com.gabba.Caixa");
        brands.add(image);

        image = new ContaImage();
        image.setCode(9);
        image.setIconRes(R.drawable.ic_bmg);
        image.setPackageName("br.com.bancobmg.bancodigital");
        image.setLabelRes(R.string.bmg);
        brands.add(image);

        // No package name is set for this entry. Like several others, such as codes 13, 19 and 32,
        // it returns null from getPackageName, so callers must handle null there.
        image = new ContaImage();
        image.setCode(10);
        image.setIconRes(R.drawable.ic_hsbc);
        image.setLabelRes(R.string.hsbc);
        brands.add(image);

        image = new ContaImage();
        image.setCode(11);
        image.setIconRes(R.drawable.ic_intermedium);
        image.setPackageName("br.com.intermedium");
        image.setLabelRes(R.string.banco_inter);
        brands.add(image);

        image = new ContaImage();
        image.setCode(12);
        image.setIconRes(R.drawable.ic_original);
        image.setPackageName("br.com.original.bank");
        image.setLabelRes(R.string.banco_original);
        brands.add(image);

        image = new ContaImage();
        image.setCode(13);
        image.setIconRes(R.drawable.ic_panamericano);
        image.setLabelRes(R.string.banco_panamericano);
        brands.add(image);

        image = new ContaImage();
        image.setCode(14);
        image.setIconRes(R.drawable.ic_brb);
        image.setLabelRes(R.string.banco_brasilia);
        image.setPackageName("la.foton.brb.myphone");
        brands.add(image);

        image = new ContaImage();
        image.setCode(15);
        image.setIconRes(R.drawable.ic_banpara);
        image.setPackageName("banpara.mobile.banking.pf");
        image.setLabelRes(R.string.banpara);
        brands.add(image);

        image = new ContaImage();
        image.setCode(16);
        image.setIconRes(R.drawable.ic_banrisul);
        image.setPackageName("br.com.banrisul");
        image.setLabelRes(R.string.banrisul);
        brands.add(image);

        image = new ContaImage();
        image.setCode(17);
        image.setIconRes(R.drawable.ic_banese);
        image.setPackageName("br.com.banese.android");
        image.setLabelRes(R.string.banese);
        brands.add(image);

        image = new ContaImage();
        image.setCode(18);
        image.setPackageName("br.com.banestes.rmb.mobile");
        image.setIconRes(R.drawable.ic_banestes);
        image.setLabelRes(R.string.banestes);
        brands.add(image);

        image = new ContaImage();
        image.setCode(19);
        image.setIconRes(R.drawable.ic_bbm);
        image.setLabelRes(R.string.banco_bbm);
        brands.add(image);

        image = new ContaImage();
        image.setCode(20);
        image.setIconRes(R.drawable.ic_banif);
        image.setLabelRes(R.string.banif);
        brands.add(image);

        image = new ContaImage();
        image.setCode(21);
        image.setIconRes(R.drawable.ic_cacique);
        image.setLabelRes(R.string.cacique);
        brands.add(image);

        image = new ContaImage();
        image.setCode(22);
        image.setIconRes(R.drawable.ic_brde);
        image.setPackageName("gov.br.brde.app");
        image.setLabelRes(R.string.brde);
        brands.add(image);

        image = new ContaImage();
        image.setCode(23);
        image.setIconRes(R.drawable.ic_cruzeirodosul);
        image.setLabelRes(R.string.banco_cruzeiro_sul);
        brands.add(image);

        image = new ContaImage();
        image.setCode(24);
        image.setIconRes(R.drawable.ic_safra);
        image.setPackageName("br.livetouch.safra.net");
        image.setLabelRes(R.string.banco_safra);
        brands.add(image);

        image = new ContaImage();
        image.setCode(25);
        image.setIconRes(R.drawable.ic_alelo);
        image.setPackageName("air.br.com.alelo.mobile.android");
        image.setLabelRes(R.string.alelo);
        brands.add(image);

        image = new ContaImage();
        image.setCode(26);
        image.setIconRes(R.drawable.ic_neon);
        image.setPackageName("br.com.neon");
        image.setLabelRes(R.string.neon);
        brands.add(image);

        image = new ContaImage();
        image.setCode(27);
        image.setIconRes(R.drawable.ic_sicoob);
        image.setPackageName("br.com.sicoobnet");
        image.setLabelRes(R.string.sicoob);
        brands.add(image);

        image = new ContaImage();
        image.setCode(28);
        image.setIconRes(R.drawable.ic_nuinvest);
        image.setPackageName("br.com.easynvest.rendafixa");
        image.setLabelRes(R.string.easynvest);
        brands.add(image);

        image = new ContaImage();
        image.setCode(29);
        image.setIconRes(R.drawable.ic_xp);
        image.setPackageName("br.com.xp.carteira");
        image.setLabelRes(R.string.xp);
        brands.add(image);

        image = new ContaImage();
        image.setCode(30);
        image.setIconRes(R.drawable.ic_rico);
        image.setPackageName("br.com.rico.mobile");
        image.setLabelRes(R.string.rico);
        brands.add(image);

        image = new ContaImage();
        image.setCode(31);
        image.setIconRes(R.drawable.ic_warren);
        image.setPackageName("com.oiwarren.oiwarren");
        image.setLabelRes(R.string.warren);
        brands.add(image);

        image = new ContaImage();
        image.setCode(32);
        image.setIconRes(R.drawable.ic_moip);
        image.setLabelRes(R.string.moip);
        brands.add(image);

        image = new ContaImage();
        image.setCode(33);
        image.setIconRes(R.drawable.ic_pagseguro);
        image.setPackageName("br.com.uol.ps.myaccount");
        image.setLabelRes(R.string.pagseguro);
        brands.add(image);

        image = new ContaImage();
        image.setCode(34);
        image.setIconRes(R.drawable.ic_pag);
        image.setPackageName("br.com.meupag");
        image.setLabelRes(R.string.pag);
        brands.add(image);

        image = new ContaImage();
        image.setCode(35);
        image.setIconRes(R.drawable.ic_payu);
        image.setLabelRes(R.string.payu);
        brands.add(image);

        image = new ContaImage();
        image.setCode(36);
        image.setIconRes(R.drawable.ic_paypal);
        image.setPackageName("com.paypal.android.p2pmobile");
        image.setLabelRes(R.string.paypal);
        brands.add(image);

        image = new ContaImage();
        image.setCode(37);
        image.setIconRes(R.drawable.ic_clear);
        image.setPackageName("br.com.clear.app.android");
        image.setLabelRes(R.string.clear);
        brands.add(image);

        image = new ContaImage();
        image.setCode(38);
        image.setIconRes(R.drawable.ic_unicred);
        image.setPackageName("br.com.unicredmobile");
        image.setLabelRes(R.string.unicred);
        brands.add(image);

        image = new ContaImage();
        image.setCode(39);
        image.setIconRes(R.drawable.ic_sicredi);
        image.setPackageName("br.com.sicredimobi.smart");
        image.setLabelRes(R.string.sicredi);
        brands.add(image);

        image = new ContaImage();
        image.setCode(40);
        image.setIconRes(R.drawable.ic_ticket);
        image.setPackageName("br.com.mobile.ticket");
        image.setLabelRes(R.string.ticket);
        brands.add(image);

        image = new ContaImage();
        image.setCode(41);
        image.setIconRes(R.drawable.ic_sodexo);
        image.setPackageName("com.primety.sodexomobile");
        image.setLabelRes(R.string.sodexo);
        brands.add(image);

        image = new ContaImage();
        image.setCode(42);
        image.setIconRes(R.drawable.ic_next);
        image.setPackageName("br.com.bradesco.next");
        image.setLabelRes(R.string.cred_next);
        brands.add(image);

        image = new ContaImage();
        image.setCode(43);
        image.setIconRes(R.drawable.ic_sofisa);
        image.setLabelRes(R.string.sofisa);
        image.setPackageName("goova.sofisa.client.v2");
        brands.add(image);

        image = new ContaImage();
        image.setCode(44);
        image.setIconRes(R.drawable.ic_trigg);
        image.setPackageName("com.trigg.triggcc");
        image.setLabelRes(R.string.trigg);
        brands.add(image);

        image = new ContaImage();
        image.setCode(45);
        image.setIconRes(R.drawable.ic_monetus);
        image.setPackageName("com.monetus");
        image.setLabelRes(R.string.monetus);
        brands.add(image);

        image = new ContaImage();
        image.setCode(46);
        image.setIconRes(R.drawable.ic_nubank);
        image.setPackageName("com.nu.production");
        image.setLabelRes(R.string.nubank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(47);
        image.setIconRes(R.drawable.ic_mercadopago);
        image.setPackageName("com.mercadopago.wallet");
        image.setLabelRes(R.string.mercado_pago);
        brands.add(image);

        image = new ContaImage();
        image.setCode(48);
        image.setIconRes(R.drawable.ic_payoneer);
        image.setLabelRes(R.string.payoneer);
        brands.add(image);

        image = new ContaImage();
        image.setCode(49);
        image.setIconRes(R.drawable.ic_vr);
        image.setPackageName("ws.hanzo.Vrrh");
        image.setLabelRes(R.string.br_beneficios);
        brands.add(image);

        image = new ContaImage();
        image.setCode(50);
        image.setIconRes(R.drawable.ic_genial);
        image.setPackageName("com.br.GeraTech.Genial.NovaPlataforma");
        image.setLabelRes(R.string.genial);
        brands.add(image);

        image = new ContaImage();
        image.setCode(51);
        image.setIconRes(R.drawable.ic_modal);
        image.setPackageName("br.com.modalmais");
        image.setLabelRes(R.string.modal_mais);
        brands.add(image);

        image = new ContaImage();
        image.setCode(52);
        image.setIconRes(R.drawable.ic_pic_pay);
        image.setPackageName("com.picpay");
        image.setLabelRes(R.string.pic_pay);
        brands.add(image);

        image = new ContaImage();
        image.setCode(53);
        image.setIconRes(R.drawable.ic_socopa_invest);
        image.setLabelRes(R.string.socopa_invest);
        brands.add(image);

        image = new ContaImage();
        image.setCode(54);
        image.setIconRes(R.drawable.ic_agibank);
        image.setPackageName("br.com.agipag.app");
        image.setLabelRes(R.string.agibank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(55);
        image.setIconRes(R.drawable.be_blue);
        image.setPackageName("br.com.beblue");
        image.setLabelRes(R.string.beblue);
        brands.add(image);

        image = new ContaImage();
        image.setCode(56);
        image.setIconRes(R.drawable.social_bank);
        image.setPackageName("br.com.socialbank.android.app");
        image.setLabelRes(R.string.social_bank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(57);
        image.setIconRes(R.drawable.ic_mercantil);
        image.setLabelRes(R.string.mercantil_do_brasil);
        image.setPackageName("com.mercantil");
        brands.add(image);

        image = new ContaImage();
        image.setCode(58);
        image.setIconRes(R.drawable.ic_tesouro_direto);
        image.setPackageName("br.gov.fazenda.tesouro.td");
        image.setLabelRes(R.string.tesouro_direto);
        brands.add(image);

        image = new ContaImage();
        image.setCode(59);
        image.setIconRes(R.drawable.ic_banco_amazonia);
        image.setPackageName("la.foton.basa.mybankmobile");
        image.setLabelRes(R.string.banco_da_amazonia);
        brands.add(image);

        image = new ContaImage();
        image.setCode(60);
        image.setPackageName("io.cordova.myappfa6870");
        image.setIconRes(R.drawable.ic_ourinvest);
        image.setLabelRes(R.string.banco_ourinvest);
        brands.add(image);

        image = new ContaImage();
        image.setCode(61);
        image.setPackageName("br.com.toroinvestimentos");
        image.setIconRes(R.drawable.ic_toro_investimentos);
        image.setLabelRes(R.string.toro_investimentos);
        brands.add(image);

        image = new ContaImage();
        image.setCode(62);
        image.setIconRes(R.drawable.ic_btg_pactual);
        image.setPackageName("com.btg.pactual.digital.mobile");
        image.setLabelRes(R.string.btg_pactual);
        brands.add(image);

        image = new ContaImage();
        image.setCode(63);
        image.setPackageName("br.com.ciclic.wallet.insurance");
        image.setIconRes(R.drawable.ic_ciclic);
        image.setLabelRes(R.string.ciclic);
        brands.add(image);

        image = new ContaImage();
        image.setCode(64);
        image.setIconRes(R.drawable.ic_itau_person);
        image.setPackageName("com.itau.pers");
        image.setLabelRes(R.string.itau_person);
        brands.add(image);

        image = new ContaImage();
        image.setCode(65);
        image.setPackageName("br.com.nutricash.saldos");
        image.setIconRes(R.drawable.ic_nutricash);
        image.setLabelRes(R.string.nutricash);
        brands.add(image);

        image = new ContaImage();
        image.setCode(66);
        image.setPackageName("br.gov.bnb.nelmobile");
        image.setIconRes(R.drawable.ic_bnb);
        image.setLabelRes(R.string.banco_nordeste);
        brands.add(image);

        image = new ContaImage();
        image.setCode(67);
        image.setIconRes(R.drawable.ic_orama);
        image.setPackageName("br.com.orama.mobile");
        image.setLabelRes(R.string.orama);
        brands.add(image);

        image = new ContaImage();
        image.setCode(68);
        image.setIconRes(R.drawable.ic_viacredi);
        image.setPackageName("br.coop.cecred.cecredmobile");
        image.setLabelRes(R.string.viacredi);
        brands.add(image);

        image = new ContaImage();
        image.setCode(69);
        image.setIconRes(R.drawable.ic_biq_beneficios);
        image.setPackageName("br.com.biq");
        image.setLabelRes(R.string.biq_beneficios);
        brands.add(image);

        image = new ContaImage();
        image.setCode(70);
        image.setIconRes(R.drawable.ic_link_beneficios);
        image.setPackageName("br.com.linkbeneficios.valeapp");
        image.setLabelRes(R.string.link_beneficios);
        brands.add(image);

        image = new ContaImage();
        image.setCode(71);
        image.setIconRes(R.drawable.ic_verocard);
        image.setPackageName("br.com.verocheque.usr");
        image.setLabelRes(R.string.verocard);
        brands.add(image);

        image = new ContaImage();
        image.setCode(72);
        image.setIconRes(R.drawable.ic_c_bank);
        image.setPackageName("com.c6bank.app");
        image.setLabelRes(R.string.c6_bank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(73);
        image.setIconRes(R.drawable.ic_bs2);
        image.setPackageName("com.bs2.mobilebanking.hub.conta.digital");
        image.setLabelRes(R.string.bs2);
        brands.add(image);

        image = new ContaImage();
        image.setCode(74);
        image.setIconRes(R.drawable.ic_vitreo);
        image.setPackageName("br.com.vitreo.app_vitreo");
        image.setLabelRes(R.string.vitreo);
        brands.add(image);

        image = new ContaImage();
        image.setCode(75);
        image.setIconRes(R.drawable.ic_daycoval);
        image.setPackageName("br.com.daycoval.dayconnect");
        image.setLabelRes(R.string.banco_daycoval);
        brands.add(image);

        image = new ContaImage();
        image.setCode(76);
        image.setIconRes(R.drawable.ic_necton);
        image.setPackageName("br.com.usabit.necton");
        image.setLabelRes(R.string.necton);
        brands.add(image);

        image = new ContaImage();
        image.setCode(77);
        image.setIconRes(R.drawable.ic_banco_rci);
        image.setPackageName("com.snowmanlabs.rci.rciinvestidor");
        image.setLabelRes(R.string.banco_rci);
        brands.add(image);

        image = new ContaImage();
        image.setCode(78);
        image.setIconRes(R.drawable.ic_parana_banco);
        image.setPackageName("br.paranabanco.app");
        image.setLabelRes(R.string.parana_banco);
        brands.add(image);

        image = new ContaImage();
        image.setCode(79);
        image.setPackageName("br.com.abcbrasil.bancoabcbrasil");
        image.setIconRes(R.drawable.ic_banco_abc);
        image.setLabelRes(R.string.banco_abc);
        brands.add(image);

        image = new ContaImage();
        image.setCode(80);
        image.setPackageName("br.com.bancopan.cartoes");
        image.setIconRes(R.drawable.ic_banco_pan);
        image.setLabelRes(R.string.banco_pan);
        brands.add(image);

        image = new ContaImage();
        image.setCode(81);
        image.setIconRes(R.drawable.ic_avenue);
        image.setPackageName("us.avenue");
        image.setLabelRes(R.string.avenue);
        brands.add(image);

        image = new ContaImage();
        image.setCode(82);
        image.setIconRes(R.drawable.ic_agora);
        image.setPackageName("br.com.valemobi.agora");
        image.setLabelRes(R.string.agora_investimentos);
        brands.add(image);

        image = new ContaImage();
        image.setCode(83);
        image.setPackageName("com.recarga.recarga");
        image.setIconRes(R.drawable.ic_recargapay);
        image.setLabelRes(R.string.recarga_pay);
        brands.add(image);

        image = new ContaImage();
        image.setCode(84);
        image.setIconRes(R.drawable.ic_neteller);
        image.setPackageName("com.moneybookers.skrillpayments.neteller");
        image.setLabelRes(R.string.neteller);
        brands.add(image);

        image = new ContaImage();
        image.setCode(85);
        image.setIconRes(R.drawable.ic_n26);
        image.setPackageName("de.number26.android");
        image.setLabelRes(R.string.banco_n26);
        brands.add(image);

        image = new ContaImage();
        image.setCode(86);
        image.setIconRes(R.drawable.ic_auchan);
        image.setPackageName("pt.auchan.ecommerce");
        image.setLabelRes(R.string.auchan);
        brands.add(image);

        image = new ContaImage();
        image.setCode(87);
        image.setIconRes(R.drawable.ic_superdigital);
        image.setPackageName("com.superdigital");
        image.setLabelRes(R.string.superdigital);
        brands.add(image);

        image = new ContaImage();
        image.setCode(88);
        image.setIconRes(R.drawable.ic_digio);
        image.setPackageName("br.com.digio");
        image.setLabelRes(R.string.digio);
        brands.add(image);

        image = new ContaImage();
        image.setCode(89);
        image.setIconRes(R.drawable.ic_bradesco_prime);
        image.setPackageName("br.com.bcpag.prime");
        image.setLabelRes(R.string.bradesco_prime);
        brands.add(image);

        image = new ContaImage();
        image.setCode(90);
        image.setIconRes(R.drawable.ic_woopi_sicredi);
        image.setPackageName("br.com.sicredi.woop.prod");
        image.setLabelRes(R.string.woop_sicredi);
        brands.add(image);

        image = new ContaImage();
        image.setCode(91);
        image.setPackageName("br.com.meliuz");
        image.setIconRes(R.drawable.ic_meliuz);
        image.setLabelRes(R.string.meliuz);
        brands.add(image);

        image = new ContaImage();
        image.setCode(92);
        image.setPackageName("com.b2winc.amedigital");
        image.setIconRes(R.drawable.ic_ame_digital);
        image.setLabelRes(R.string.ame_digital);
        brands.add(image);

        image = new ContaImage();
        image.setCode(93);
        image.setIconRes(R.drawable.ic_iti);
        image.setPackageName("com.itau.iti");
        image.setLabelRes(R.string.itau_iti);
        brands.add(image);

        image = new ContaImage();
        image.setCode(94);
        image.setIconRes(R.drawable.ic_bitz);
        image.setPackageName("br.com.carson.android.bitz");
        image.setLabelRes(R.string.bitz);
        brands.add(image);

        image = new ContaImage();
        image.setCode(95);
        image.setPackageName("br.com.Inter.CDPro");
        image.setIconRes(R.drawable.ic_inter_pj);
        image.setLabelRes(R.string.banco_inter_pj);
        brands.add(image);

        image = new ContaImage();
        image.setCode(96);
        image.setPackageName("br.com.cora.bank");
        image.setIconRes(R.drawable.ic_cora);
        image.setLabelRes(R.string.cora);
        brands.add(image);

        image = new ContaImage();
        image.setCode(97);
        image.setIconRes(R.drawable.ic_ag_zero);
        image.setPackageName("com.safra.safrawallet");
        image.setLabelRes(R.string.ag_zero);
        brands.add(image);

        image = new ContaImage();
        image.setCode(98);
        image.setPackageName("br.com.cactvs");
        image.setIconRes(R.drawable.ic_cactvs);
        image.setLabelRes(R.string.cactvs);
        brands.add(image);

        image = new ContaImage();
        image.setCode(99);
        image.setIconRes(R.drawable.ic_bmg_digital);
        image.setPackageName("br.com.bancobmg.bancodigital");
        image.setLabelRes(R.string.bmg_digital);
        brands.add(image);

        image = new ContaImage();
        image.setCode(100);
        image.setPackageName("br.com.bancobari");
        image.setIconRes(R.drawable.ic_banco_bari);
        image.setLabelRes(R.string.banco_bari);
        brands.add(image);

        image = new ContaImage();
        image.setCode(101);
        image.setPackageName("br.com.meupag");
        image.setIconRes(R.drawable.ic_will_bank);
        image.setLabelRes(R.string.will_bank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(102);
        image.setIconRes(R.drawable.ic_btg_mais);
        image.setPackageName("com.btg.pactual.banking");
        image.setLabelRes(R.string.btg_mais);
        brands.add(image);

        image = new ContaImage();
        image.setCode(103);
        image.setIconRes(R.drawable.ic_banco_pan_investimentos);
        image.setPackageName("br.com.bancopan.mobilepf");
        image.setLabelRes(R.string.banco_pan_investimentos);
        brands.add(image);

        image = new ContaImage();
        image.setCode(104);
        image.setIconRes(R.drawable.ic_cargo_bank);
        image.setPackageName("br.com.cargobank.appcargobank");
        image.setLabelRes(R.string.cargo_bank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(105);
        image.setPackageName("com.itau.investimentos");
        image.setIconRes(R.drawable.ic_ion);
        image.setLabelRes(R.string.ion);
        brands.add(image);

        image = new ContaImage();
        image.setCode(106);
        image.setPackageName("com.itau.empresas");
        image.setIconRes(R.drawable.ic_itau_empresas);
        image.setLabelRes(R.string.itau_empresas);
        brands.add(image);

        image = new ContaImage();
        image.setCode(107);
        image.setIconRes(R.drawable.ic_monese);
        image.setPackageName("com.monese.monese.live");
        image.setLabelRes(R.string.monese);
        brands.add(image);

        image = new ContaImage();
        image.setCode(108);
        image.setIconRes(R.drawable.ic_next_joy);
        image.setPackageName("br.com.bradesco.next.joy");
        image.setLabelRes(R.string.next_joy);
        brands.add(image);

        image = new ContaImage();
        image.setCode(109);
        image.setIconRes(R.drawable.ic_niduu);
        image.setPackageName("com.workeduc.appv4");
        image.setLabelRes(R.string.niduu);
        brands.add(image);

        image = new ContaImage();
        image.setCode(110);
        image.setPackageName("com.sumup.bank.mobile.user");
        image.setIconRes(R.drawable.ic_sumup);
        image.setLabelRes(R.string.sumup);
        brands.add(image);

        image = new ContaImage();
        image.setCode(111);
        image.setPackageName("br.com.digio.uber");
        image.setIconRes(R.drawable.ic_uber_conta);
        image.setLabelRes(R.string.uber_conta);
        brands.add(image);

        image = new ContaImage();
        image.setCode(112);
        image.setIconRes(R.drawable.ic_cooperforte);
        image.setPackageName("br.com.isitecnologia.cooperforte");
        image.setLabelRes(R.string.cooperforte);
        brands.add(image);

        image = new ContaImage();
        image.setCode(113);
        image.setIconRes(R.drawable.ic_alterbank);
        image.setLabelRes(R.string.alterbank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(114);
        image.setPackageName("br.com.mercadobitcoin.android");
        image.setIconRes(R.drawable.ic_mercado_bitcoin);
        image.setLabelRes(R.string.mercado_bitcoin);
        brands.add(image);

        image = new ContaImage();
        image.setCode(115);
        image.setPackageName("com.binance.dev");
        image.setIconRes(R.drawable.ic_binance);
        image.setLabelRes(R.string.binance);
        brands.add(image);

        image = new ContaImage();
        image.setCode(116);
        image.setPackageName("br.com.flashapp");
        image.setIconRes(R.drawable.ic_banco_flash);
        image.setLabelRes(R.string.flash);
        brands.add(image);

        image = new ContaImage();
        image.setCode(117);
        image.setPackageName("br.com.bancoalfa.app");
        image.setIconRes(R.drawable.ic_banco_alfa);
        image.setLabelRes(R.string.banco_alfa);
        brands.add(image);

        image = new ContaImage();
        image.setCode(118);
        image.setPackageName("com.votorantim.bvpd");
        image.setIconRes(R.drawable.ic_banco_votorantim);
        image.setLabelRes(R.string.bv_banco_votorantim);
        brands.add(image);

        image = new ContaImage();
        image.setCode(119);
        image.setPackageName("com.taxis99");
        image.setIconRes(R.drawable.ic_nove_nove);
        image.setLabelRes(R.string.conta_99);
        brands.add(image);

        image = new ContaImage();
        image.setCode(120);
        image.setPackageName("com.crypterium");
        image.setIconRes(R.drawable.ic_crypterium);
        image.setLabelRes(R.string.crypterium);
        brands.add(image);

        image = new ContaImage();
        image.setCode(121);
        image.setPackageName("com.bitso.wallet");
        image.setIconRes(R.drawable.ic_bitso);
        image.setLabelRes(R.string.bitso);
        brands.add(image);

        image = new ContaImage();
        image.setCode(122);
        image.setPackageName("co.uk.getmondo");
        image.setIconRes(R.drawable.ic_monzo);
        image.setLabelRes(R.string.monzo_bank);
        brands.add(image);

        image = new ContaImage();
        image.setCode(123);
        image.setPackageName("com.chase.sig.android");
        image.setIconRes(R.drawable.ic_chase);
        image.setLabelRes(R.string.chase_mobile);
        brands.add(image);

        image = new ContaImage();
        image.setCode(124);
        image.setPackageName("com.nova.dax");
        image.setIconRes(R.drawable.ic_novadax);
        image.setLabelRes(R.string.novadax);
        brands.add(image);

        image = new ContaImage();
        image.setCode(125);
        image.setPackageName("com.nomadfintech.bank.app.android");
        image.setIconRes(R.drawable.ic_nomad);
        image.setLabelRes(R.string.nomad);
        // This is the last brand block; a new entry would take code 126 and may go anywhere among
        // the brand blocks, since the sort decides its final position.
        brands.add(image);

        // Brands are listed after the generic types, ordered by their localized label
        Collections.sort(brands, (lhs, rhs) -> {

            // Labels are resolved through the App instance while the class is being initialised.
            // The brand order therefore reflects whatever strings are active at that moment and is
            // never recomputed afterwards, even if the resources later yield different text.
            String label1 = App.getInstance().getString(lhs.getLabelRes());
            // When two labels resolve to identical text, compareTo returns 0 and Collections.sort,
            // being stable, keeps them in insertion order, which here is ascending code order.
            String label2 = App.getInstance().getString(rhs.getLabelRes());

            // String.compareTo compares UTF-16 code units, not locale collation. An upper-case
            // initial sorts before any lower-case one, and accented initials sort after all
            // unaccented ASCII letters; for example, a label starting with "Z" comes before one
            // starting with "a".
            return label1.compareTo(label2);
        });

        // The sorted brands are appended after index 3, so the brand with the lowest-sorting label
        // sits at index 4 whatever its code; with codes 0 to 125 present, the list ends with 126
        // entries.
        addAll(brands);
    }};
    /**
     * String resource id for the label; getNome and the brand sort both resolve it to text through
     * the App instance.
     */
    private int labelRes;
    /**
     * Drawable resource id for the entry, held as an int and returned unchanged by getIconRes.
     */
    private int iconRes;
    /**
     * Lookup key for findByCode and the only field equals compares. As a primitive it defaults to
     * 0, so an object whose code was never set equals the fallback entry.
     */
    private int code;
    /**
     * Stays null for entries whose block never calls setPackageName.
     */
    private String packageName;

    /**
     * Linear scan from index 0, so cost grows with the list, returning the first element whose
     * code matches. Example: findByCode(2) checks indexes 0 and 1, matches at index 2 and returns
     * that entry; findByCode(500) matches nothing, leaves position at -1 and takes the fallback
     * below.
     */
    public static ContaImage findByCode(int code){
        // -1 means "not found", since no list index is negative; only the loop can replace it with
        // a real index.
        int position = -1;

        for(int i = 0; i < images.size(); i++){
            // getCode returns an Integer, but the other operand is an int, so == unboxes it and
            // this is a value comparison, not a reference comparison.
            if(images.get(i).getCode() == code){
                position = i;
                // Breaking at the first match is what makes list order decide between entries if
                // two ever shared a code.
                break;
            }
        }

        // Unknown codes fall back to the checking account image
        if (position < 0){
            // The recursive call resolves on its first pass because code 0 sits at index 0, so the
            // method returns that entry instead of null and callers need no null check.
            return findByCode(0);
        }

        // position can only be a valid index here, because it was assigned solely from the loop
        // counter.
        return images.get(position);
    }

    /**
     * Returns the raw resource id; use getNome for resolved text.
     */
    public int getLabelRes() {
        return labelRes;
    }

    /**
     * The boxed return type is what equals relies on: Integer.equals compares values, whereas ==
     * between two Integer objects compares references and is only dependable inside the small
     * cached range.
     */
    public Integer getCode() {
        return code;
    }

    /**
     * May be null; see the package name field.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * A drawable resource id, not a loaded image; callers resolve it themselves.
     */
    public int getIconRes() {
        return iconRes;
    }

    @Override
    public boolean equals(Object obj) {

        // instanceof is false for null, so equals(null) returns false instead of throwing.
        if(!(obj instanceof ContaImage))
                return false;

        ContaImage other = (ContaImage) obj;

        // Equality rests on the code alone. Two entries with the same code but different labels,
        // icons or packages are equal, so an object rebuilt from a stored code matches its
        // catalogue entry in equals-based lookups such as indexOf or contains.
        return other.getCode().equals(getCode());
    }

    /**
     * Catalogue entries are shared objects reachable through the public list, so calling a setter
     * on one changes it for every holder of that entry.
     */
    public void setLabelRes(int labelRes) {
        this.labelRes = labelRes;
    }

    /**
     * Changing the code on an object changes what it equals and whether findByCode can still
     * return it; catalogue entries keep the codes set during initialisation.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Passing null is accepted and gives the same result as never calling this setter.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * The value is stored without checks; nothing here confirms that it names an existing
     * drawable.
     */
    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * The label is resolved on every call instead of being cached, so the text follows the App
     * instance's resources at call time, unlike the brand order fixed at class initialisation.
     */
    public String getNome() {
        return App.getInstance().getString(getLabelRes());
    }

    /**
     * Institutions carry no colour of their own: they take the neutral grey of accounts without a category.
     */
    public int getCor() {
        // Returns a resolved colour integer, not a resource id as getLabelRes and getIconRes do,
        // so callers can apply it directly; it reads no field of the entry, so every entry yields
        // the same value.
        return App.getInstance().getResources().getColor(R.color.grey_600);
    }
}

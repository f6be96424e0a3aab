/*
 * Turns the text of a bank SMS into an SmsTransaction and, for purchases, into a saved or matched
 * Despesa. parseSms drops ignored texts, picks a bank format by testing keywords in a fixed order,
 * and calls parseByBank, which normalizes the text and hands it to one private parser per format.
 * processSmsMessage and createExpense then match the result to an existing expense, save a new one
 * or only notify. Many parsers rewrite the text so the place name sits between "[" and "]" and "$"
 * reads "S", then rely on the shared helpers extractBetweenBrackets, findAmountText and parseDate
 * for description, amount and date. Card and account lookups create a CartoesCredito or Contas
 * object per call and dispose of it in a finally block, and every notification goes through
 * postToMainThread.
 */
package cicero.minhasfinancas.util.sms;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.provider.Telephony;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import cicero.minhasfinancas.App;
import cicero.minhasfinancas.R;
import cicero.minhasfinancas.dal.CartoesCredito;
import cicero.minhasfinancas.dal.Contas;
import cicero.minhasfinancas.data.DatabaseUpdater;
import cicero.minhasfinancas.entity.CartaoCredito;
import cicero.minhasfinancas.entity.Despesa;
import cicero.minhasfinancas.entity.filtro.FiltroCartaoCredito;
import cicero.minhasfinancas.entity.system.SmsTransaction;
import cicero.minhasfinancas.manager.NotificationManager;
import cicero.minhasfinancas.manager.ProfileManager;
import cicero.minhasfinancas.util.NumberUtil;
import cicero.minhasfinancas.util.StringUtils;
import cicero.minhasfinancas.util.date.DateUtils;
import cicero.minhasfinancas.util.finances.DespesaUtilities;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDate;

/**
 * Encapsula o processamento de mensagens de SMS: identifica o banco / cartão / conta, faz o parse
 * do valor, data e local, e opcionalmente cria a despesa correspondente.
 */
public final class SmsHandler {

  // Identificadores do formato de SMS tratado por cada banco ou emissor.
  public static final int BANK_GENERICO = 0;
  /**
   * Values from BANK_BRADESCO onward are distinct powers of two; in this class they are only
   * compared for equality in parseByBank's switch and stored in each SmsTransaction.
   */
  public static final int BANK_BRADESCO = 1;
  public static final int BANK_BB = 2;
  public static final int BANK_ITAU = 4;
  public static final int BANK_CAIXA = 8;
  public static final int BANK_SANTANDER = 16;
  public static final int BANK_HSBC = 32;
  public static final int BANK_CREDICARD = 64;
  public static final int BANK_UNICLASS = 128;
  public static final int BANK_PORTO_SEGURO = 256;
  public static final int BANK_PAGSEGURO = 512;
  public static final int BANK_COLOMBIA = 1024;
  public static final int BANK_ORIGINAL_DEBIT = 2048;
  public static final int BANK_DOTTED_CATEGORIZED_SMS = 4096;
  public static final int BANK_BMG = 8192;
  public static final int BANK_CETELEM = 16384;
  public static final int BANK_INTER = 32768;
  public static final int BANK_SICREDI = 65536;
  public static final int BANK_ELO = 131072;
  public static final int BANK_AGIBANK = 262144;
  public static final int BANK_PAG = 524288;
  public static final int BANK_PAN = 1048576;
  public static final int BANK_PAO_ACUCAR = 2097152;
  public static final int BANK_BRB = 4194304;
  public static final int BANK_CARREFOUR = 8388608;
  public static final int BANK_C6 = 16777216;
  public static final int BANK_SAFRA = 33554432;

  /**
   * Source-retention marker with no members; it only tags the bank argument of parseByBank and
   * leaves nothing at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface Bank {}

  private SmsTransaction parseElo(final String smsText) {
    // The description is everything after the first " - ", trimmed; the amount span starts at
    // "VLR:" and stops two characters before the first "/".
    final String despesa = smsText.substring(smsText.indexOf(" - ") + 2).trim();
    final String valor = smsText.substring(smsText.indexOf("VLR:"), smsText.indexOf("/") - 2);

    final SmsTransaction transaction = new SmsTransaction(BANK_ELO, smsText);
    transaction.setDescricao(despesa);
    // Every non-digit is dropped and the result divided by 100, so the last two digits are always
    // cents: "VLR: R$ 45,90" yields "4590" and then 45.9.
    transaction.setValor(
        new BigDecimal(valor.replaceAll("[^0-9]", "")).doubleValue() / 100);
    transaction.setData(parseDate(smsText));

    // Only credit texts look up a card, using the digits between six characters past "DOC:" and
    // "CV", with the whole SMS as the fallback external id.
    if (smsText.contains(" CREDITO "))
      transaction.setCartaoCredito(
          findCardByDigits(
              smsText.substring(smsText.indexOf("DOC:") + 6, smsText.indexOf("CV")).replaceAll("[^0-9]", ""),
              smsText));

    return transaction;
  }

  private SmsTransaction parseColombiaBank(String smsText) throws Exception {
    final String[] split = smsText.split(" ");
    // The first space-separated word is the place; amount and date come from the shared helpers,
    // and no card or account is looked up.
    final String estabelecimento = split[0];
    final SmsTransaction transaction = new SmsTransaction(BANK_COLOMBIA, smsText);
    // A first word longer than 40 characters is not taken as a place name and becomes an empty
    // description.
    transaction.setDescricao(estabelecimento != null && estabelecimento.length() > 40 ? "" : estabelecimento);
    transaction.setValor(parseAmount(smsText));
    transaction.setData(parseDate(smsText));
    return transaction;
  }

  /**
   * Handles the many formats routed here by keyword in parseSms, and is also the fallback of
   * parseSafra, parseSicredi and parseInter. Bracket extraction gives a default place that the
   * keyword branches below may replace; a card is then resolved and, failing that, an account.
   */
  private SmsTransaction parseGeneric(String text) throws Exception {
    final String textUpper = text.toUpperCase();
    final boolean isBanrisul = textUpper.contains("BANRISUL") && textUpper.contains("APROVADA TRANSACAO CARTAO DE CREDITO");
    // When the isBanrisul text has no currency prefix, the bare amount between "CREDITO DE " and "
    // AS " is replaced in the text by its formatted currency form, so the later amount search
    // finds a prefixed value.
    if (isBanrisul && !text.contains("RS") && !text.contains("R$")) {
      final String value = textUpper.substring(textUpper.indexOf("CREDITO DE ") + 11, textUpper.indexOf(" AS ")).trim();
      text = text.replace(value, NumberUtil.formatCurrency(parseAmount(value)));
    }
    // "-" and "Local:" open the place, "valor" closes it, and "$" becomes "S" so "R$ 10,00" reads
    // "RS 10,00", which the first pattern of findAmountText matches. "Compra - LOJA X valor R$
    // 10,00" becomes "Compra [ LOJA X ] RS 10,00]", giving the place "LOJA X" and the amount 10.0.
    String parsingText =
        text.replace("-", "[")
            .replace("valor", "]")
            .replace("$", "S")
            .replace("Local:", "[");
    // The appended "]" gives extractBetweenBrackets a closing mark when the text has no "valor".
    parsingText = parsingText + "]";

    final SmsTransaction transaction = newTransaction(BANK_GENERICO, text, parsingText);

    String estabelecimento = extractBetweenBrackets(parsingText);
    // Bracket text over 40 characters is discarded as not a place name; the keyword branches below
    // may still set one.
    if (estabelecimento.length() > 40) {
      estabelecimento = "";
    }

    // Transações do Banrisul
    if (isBanrisul) {
      // Branch results are cut from the upper-case copy, so these descriptions come out in
      // capitals. Here the place runs from 18 characters past "CARTAO FINAL" to the character
      // before the last.
      estabelecimento = textUpper.substring(textUpper.indexOf("CARTAO FINAL") + 18, textUpper.length() - 1).trim();
    } else if (textUpper.contains("SEM PARAR")) {
      estabelecimento =
          textUpper.substring(textUpper.indexOf("LOCAL:") + 6, textUpper.indexOf("DATA")).trim();
      // This branch also overrides the amount with the text between "VALOR: R$" and "#";
      // Double.parseDouble needs a dot-decimal number there, and anything else throws up to
      // parseByBank, which then returns null.
      transaction.setValor(
          Double.parseDouble(
              textUpper
                  .substring(textUpper.indexOf("VALOR: R$") + 9, textUpper.indexOf("#"))
                  .trim()));
    } else if (textUpper.contains("CARTAO PAN")) {
      estabelecimento =
          textUpper.substring(textUpper.indexOf("FINAL") + 10, textUpper.indexOf("NO VALOR")).trim();
    } else if (textUpper.contains("PAG!:")) {
      estabelecimento =
          textUpper.substring(textUpper.indexOf("COMPRA EM ") + 10, textUpper.indexOf(" DE")).trim();
    } else if (textUpper.startsWith("PRE-AUTORIZACAO")) {
      estabelecimento =
          textUpper
              .substring(textUpper.indexOf("FINAL") + 13, textUpper.indexOf("VALOR"))
              .trim();
    } else if (textUpper.contains("COMPRA APROVADA NO MULTIPLUS")) {
      // The place follows "P/ " and ends at " VALOR" or, when that is absent, one character before
      // " RS".
      if (textUpper.contains(" VALOR")) {
        estabelecimento =
            textUpper.substring(textUpper.indexOf("P/ ") + 3, textUpper.indexOf(" VALOR"));
      } else {
        estabelecimento =
            textUpper.substring(textUpper.indexOf("P/ ") + 3, textUpper.indexOf(" RS") - 1);
      }
    } else if (textUpper.startsWith("COMPRA RS")) {
      // Uses the original text so the place keeps its case; commas and the digit run given by
      // StringUtils.digitsOnly are removed, leaving the words before "cartao final".
      estabelecimento = text.substring(text.indexOf("Compra RS") + 9, text.indexOf("cartao final"));
      estabelecimento = estabelecimento.replace(",", "");
      estabelecimento = estabelecimento.replace(StringUtils.digitsOnly(estabelecimento), "").trim();
    }

    final CartoesCredito credito = new CartoesCredito();
    try {
      CartaoCredito cartaoCredito = null;
      // Keyword matches first look up a card by a fixed number string; findCardFromText, which
      // searches by final digits and then by the whole text, runs only when those find nothing.
      if (textUpper.contains("CARTAO PAN FINAL") || textUpper.contains(" PAN ")) {
        cartaoCredito = credito.findByNumber(ProfileManager.getInstance().getProfileId(), "PAN");
      } else if (textUpper.contains("PAG!")) {
        cartaoCredito = credito.findByNumber(ProfileManager.getInstance().getProfileId(), "PAG");
      } else if (textUpper.contains("TRIGG")) {
        cartaoCredito = credito.findByNumber(ProfileManager.getInstance().getProfileId(), "TRIGG");
      }
      if (cartaoCredito == null) {
        cartaoCredito = findCardFromText(text); // Procura pela descrição no SMS
      }
      transaction.setCartaoCredito(cartaoCredito);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      //noinspection ConstantConditions
      credito.dispose();
    }
    // Set after the card lookup, so a failure there never loses the place name.
    transaction.setDescricao(estabelecimento);

    // An account is resolved only when no card was found, by the first matching keyword; the
    // numeric argument is the image id passed through to findAccountId.
    if (transaction.getCartaoCredito() == null) {
      if (textUpper.contains("BANRISUL")) {
        transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 16));
      } else if (textUpper.contains("BANESE")) {
        transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 17));
      } else if (textUpper.contains("ORIGINAL")) {
        transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 12));
      } else if (textUpper.contains("SAFRA")) {
        transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 24));
      } else if (textUpper.contains("BANCO INTER")) {
        transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 11));
      }
    }
    return transaction;
  }

  private SmsTransaction parseHsbc(String smsText) throws Exception {
    // "na loja" and "no dia" become the brackets around the place, and newTransaction parses
    // amount and date from the same rewritten text; the account lookup runs on every path.
    String parsingText =
        smsText
            .replace("na loja", "[")
            .replace("no dia", "]")
            .replace("$", "S");

    final SmsTransaction transaction = newTransaction(BANK_HSBC, smsText, parsingText);
    transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 10));
    return transaction;
  }

  private SmsTransaction parseItau(String smsText) throws Exception {
    final SmsTransaction transaction = new SmsTransaction(BANK_ITAU, smsText);
    // Every result is marked debit up front, even in the branches that also attach a card. One
    // text shape is chosen by the first marker found in the order below, and amount, date and,
    // when no branch set a place, the bracket text all come from parsingText.
    transaction.setDebito(true);
    String parsingText = smsText;
    String estabelecimento = null;

    if (smsText.contains("p/")) {
      // The place runs from three characters past "p/" (the marker and a space) up to " valor".
      estabelecimento = smsText.substring(smsText.indexOf("p/") + 3, smsText.indexOf(" valor"));
    } else if (smsText.contains("Local:")) {
      // "Local: " opens and the first ". " closes the place; if no ". " exists, " Consulte"
      // becomes the closing mark instead.
      parsingText = parsingText.replace("Local: ", "[").replace(". ", "]").replace("$", "S");
      if (!parsingText.contains("]")) {
        parsingText = parsingText.replace(" Consulte", "]");
      }
    } else if (smsText.contains(" Limite Disponivel ")) {
      final String cardDigits = extractCardDigits(smsText);
      transaction.setCartaoCredito(findCardByDigits(cardDigits, smsText));
      // The offset 7 skips the four card digits plus " - ": for "final 1234 - LOJA valor R$ 5,00"
      // the place is "LOJA".
      estabelecimento =
          smsText.substring(
              smsText.indexOf(cardDigits + " - ") + 7, smsText.indexOf(" valor"));
    } else if (smsText.contains("Utilizado") && smsText.contains("limite")) {
      final String cardDigits = extractCardDigits(smsText);
      transaction.setCartaoCredito(findCardByDigits(cardDigits, smsText));
      // Same offset as above, but the place ends at the next "-" after the card digits.
      final String restante = smsText.substring(smsText.indexOf(cardDigits + " - ") + 7);
      estabelecimento = restante.substring(0, restante.indexOf("-")).trim();
    } else if (smsText.contains(" em ")) {
      parsingText = parsingText.replace(" em ", "[").replace(". ", "]").replace("$", "S");
      if (!parsingText.contains("]")) {
        parsingText = parsingText.replace(" Consulte", "]");
      }
    } else if (smsText.contains("valor")) {
      parsingText = parsingText.replace("- ", "[").replace("valor ", "]").replace("$", "S");
    } else {
      // Only the span from the first to the last "-" is kept, so the leading "- " becomes "[" and
      // amount and date must lie inside that span.
      parsingText =
          smsText
              .substring(smsText.indexOf("-"), smsText.lastIndexOf("-"))
              .replace("- ", "[")
              .replace("valor ", "]")
              .replace("$", "S");
    }

    transaction.setValor(parseAmount(parsingText));
    transaction.setDescricao(estabelecimento == null ? extractBetweenBrackets(parsingText) : estabelecimento);
    transaction.setData(parseDate(parsingText));
    // The account is set on every path, alongside any card found.
    transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 4));
    return transaction;
  }

  private SmsTransaction parseCredicard(String smsText) throws Exception {
    final String parsingTextLower = smsText.toLowerCase();
    final String parsingText;
    final String dateText;

    // The place text is chosen by shape, but the amount is parsed from the raw SMS in every case;
    // a card is then resolved by keyword, and an account only when none is found.
    if (parsingTextLower.contains("compra aprovada de")) {
      // For approved-purchase texts the place is everything after the first " em " and no date is
      // set here; where getData() is null, processSmsMessage uses the current month.
      parsingText = smsText.substring(smsText.indexOf(" em ") + 4);
      dateText = null;
    } else if (parsingTextLower.contains("valor")) {
      parsingText =
          smsText
              .replace("- ", "[")
              .replace("valor ", "]")
              .replace("Valor ", "]")
              .replace("$", "S");
      dateText = smsText;
    } else {
      // Without "valor", only the span between the first and last "-" is kept, excluding the first
      // dash; with no brackets left, extractBetweenBrackets returns that whole span, trimmed.
      parsingText =
          smsText
              .substring(smsText.indexOf("-") + 1, smsText.lastIndexOf("-"))
              .replace("$", "S");
      dateText = parsingText;
    }
    final String estabelecimento = extractBetweenBrackets(parsingText);
    final SmsTransaction transaction = new SmsTransaction(BANK_CREDICARD, smsText);
    transaction.setDescricao(estabelecimento);
    // The raw text keeps "R$", which the first two patterns of findAmountText do not match, so the
    // bare-number pattern finds it: "R$ 1.250,00" becomes "1250,00" once dots are dropped and
    // parses to 1250.0.
    transaction.setValor(parseAmount(smsText));
    if (dateText != null)
      transaction.setData(parseDate(dateText));

    String parsingTextUpperCase = smsText.toUpperCase();
    if (parsingTextUpperCase.contains("CREDICARD")) {
      transaction.setCartaoCredito(findCardByType(CartaoCredito.Tipo.CREDICARD, smsText));
    } else if (StringUtils.containsAny(parsingTextUpperCase, "LIMITE DISPONIVEL", "MC BLACK", "LIM DISP", " FINAL ", "MULT MC")) {
      transaction.setCartaoCredito(findCardFromText(smsText));
    } else if (parsingTextUpperCase.contains("VISA PLAT") ||
        parsingTextUpperCase.contains("VS PLAT")) {
      // The literal "VISA" is passed as the digits argument, with the SMS as the fallback external
      // id.
      transaction.setCartaoCredito(findCardByDigits("VISA", smsText));
    }
    if (transaction.getCartaoCredito() == null) {
      transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 4));
    }
    return transaction;
  }

  private SmsTransaction parseOriginalDebit(String smsText) throws Exception {
    final String smsUpperCase = smsText.toUpperCase();

    final SmsTransaction transaction = new SmsTransaction(BANK_ORIGINAL_DEBIT, smsText);
    // The description is everything after "LOCAL: " in the upper-case copy.
    transaction.setDescricao(smsUpperCase.substring(smsUpperCase.indexOf("LOCAL: ") + 7).trim());
    transaction.setData(parseDate(smsText));
    transaction.setValor(parseAmount(smsText));

    // A debit keyword sets the debit flag and skips the card search; otherwise a card is looked up
    // from the text.
    if (smsUpperCase.contains("DEBITO") || smsUpperCase.contains("DÉBITO"))
      transaction.setDebito(true);
    else
      transaction.setCartaoCredito(findCardFromText(smsText));

    // The account is filled whenever no card was attached, which includes every debit text.
    if (transaction.getCartaoCredito() == null) {
      transaction.setContaId(
          findAccountId(
              ProfileManager.getInstance().getProfileId(), 12));
    }

    return transaction;
  }

  private SmsTransaction parsePag(String smsText) {
    final SmsTransaction transaction = new SmsTransaction(BANK_PAG, smsText);

    // The place is the text after " em ", or between "em" and "foi realizada" when the spaced form
    // is absent; this parser never sets an account.
    if (smsText.contains(" em ")) {
      transaction.setDescricao(smsText.substring(smsText.indexOf(" em ") + 4).trim());
    } else {
      transaction.setDescricao(smsText.substring(smsText.indexOf("em") + 3, smsText.indexOf("foi realizada")).trim());
    }
    transaction.setValor(parseAmount(smsText));
    transaction.setData(parseDate(smsText));

    // Credit texts try the fixed card label as digits first and then the PAG card type; other
    // texts get no card.
    if (smsText.contains("credito")) {
      transaction.setCartaoCredito(findCardByDigits("PAG MASTERCARD", smsText));
      if (transaction.getCartaoCredito() == null) {
        transaction.setCartaoCredito(findCardByType(CartaoCredito.Tipo.PAG, smsText));
      }
    }
    return transaction;
  }

  private SmsTransaction parsePagSeguro(String smsText) throws Exception {
    // This rewritten text ("as " and ". " become "[", "$" becomes "S", plus a closing "]") is used
    // only for date and amount; the place comes straight from the SMS between "realizada em " and
    // ", valor".
    final String parsingText =
        smsText
            .replace("as ", "[")
            .replace(". ", "[")
            .replace("$", "S")
            + "]";

    final SmsTransaction transaction = new SmsTransaction(BANK_PAGSEGURO, smsText);

    String estabelecimento =
            smsText.substring(smsText.indexOf("realizada em ") + 13, smsText.indexOf(", valor"));
    transaction.setDescricao(estabelecimento.trim());

    transaction.setData(parseDate(parsingText));
    transaction.setValor(parseAmount(parsingText));
    // Card lookup is by a fixed name, falling back to the SMS as external id.
    transaction.setCartaoCredito(findCardByName("PAGSEGURO", smsText));

    return transaction;
  }

  private SmsTransaction parsePaoAcucar(String smsText) {
    final SmsTransaction transaction = new SmsTransaction(BANK_PAO_ACUCAR, smsText);
    try {
      // With a single "-", the start (index + 2) exceeds the end (the same index), substring
      // throws, and the catch takes the text from two past that dash up to "valor" instead.
      transaction.setDescricao(smsText.substring(smsText.indexOf("-") + 2, smsText.lastIndexOf("-")).trim());
    } catch (Exception e) {
      transaction.setDescricao(smsText.substring(smsText.lastIndexOf("-") + 2, smsText.indexOf("valor")).trim());
    }
    transaction.setValor(parseAmount(smsText));
    transaction.setData(parseDate(smsText));
    // A card lookup by final digits runs only when the text says "final".
    if (smsText.contains("final")) {
      transaction.setCartaoCredito(findCardByDigits(extractCardDigits(smsText), smsText));
    }
    return transaction;
  }

  private SmsTransaction parsePortoSeguro(String smsText) throws Exception {
    String parsingText =
        smsText
            .replace("as ", "[")
            .replace(". ", "[")
            .replace("$", "S")
            + "]";

    String estabelecimento;
    // The place is cut by shape; when no shape matches, it falls back to the bracket text of the
    // rewritten copy, and amount and date always come from that copy.
    if (smsText.contains("Porto Cartoes")) {
      if (smsText.contains("Nao retiramos")) {
        // Skips past the first ":" and then three characters past the next one, ending at ". Nao".
        final String restante = smsText.substring(smsText.indexOf(":") + 2);
        estabelecimento =
            restante.substring(restante.indexOf(":") + 3, restante.indexOf(". Nao"));
      } else {
        if (smsText.startsWith("Compra aprovada")) {
          // The offset 9 skips a marker such as "às 14:30 " (two letters, a space, five time
          // characters and a space) to reach the place, which ends at the next ".".
          int pos = smsText.contains("às") ? smsText.indexOf("às") : smsText.indexOf("as");
          final String restante = smsText.substring(pos + 9);
          estabelecimento = restante.substring(0, restante.indexOf("."));
        } else {
          final String restante = smsText.substring(smsText.indexOf("as") + 9);
          // Without that prefix the place ends two characters before "http".
          estabelecimento = restante.substring(0, restante.indexOf("http") - 2);
        }
      }
    } else if (smsText.contains("Agora você")) {
      // The offset 10 skips " as 14:30 " the same way, and the place ends where that phrase
      // begins.
      estabelecimento =
          smsText.substring(smsText.indexOf(" as ") + 10, smsText.indexOf("Agora você")).trim();
    } else if (smsText.startsWith("Compra aprovada")) {
      // Takes the text after the last " em " and drops the final character.
      estabelecimento = smsText.substring(smsText.lastIndexOf(" em ") + 4, smsText.length() - 1);
    } else {
      estabelecimento = extractBetweenBrackets(parsingText);
    }

    // Card by type first, then by final digits or whole text.
    CartaoCredito cartao = findCardByType(CartaoCredito.Tipo.PORTO_SEGURO, smsText);
    if (cartao == null) {
      cartao = findCardFromText(smsText);
    }

    final SmsTransaction transaction = new SmsTransaction(BANK_PORTO_SEGURO, smsText);
    transaction.setDescricao(estabelecimento);
    transaction.setCartaoCredito(cartao);
    transaction.setValor(parseAmount(parsingText));
    transaction.setData(parseDate(parsingText));
    return transaction;
  }

  private SmsTransaction parseSafra(String smsText) throws Exception {
    // Only received-Pix texts get special handling: the amount, a fixed account image id and a
    // description built from the sender name between "RECEBIDO de" and "da Instituicao"; no date
    // is set. Such texts also match "PIX RECEBIDO" in notifyNonExpense, so they are notified
    // rather than saved. Everything else goes through parseGeneric.
    if (smsText.toUpperCase().contains("PIX RECEBIDO")) {
      final SmsTransaction transaction = new SmsTransaction(BANK_SAFRA, smsText);
      transaction.setValor(parseAmount(smsText));
      transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 24));
      String nome = smsText.substring(smsText.indexOf("RECEBIDO de") + 11, smsText.indexOf("da Instituicao"));
      transaction.setDescricao("Pix de " + nome);
      return transaction;
    }

    return parseGeneric(smsText);
  }

  private SmsTransaction parseSantander(String smsText) {
    String parsingText = smsText;
    final String smsTextUpper = smsText.toUpperCase();
    String estabelecimento = null;
    // Three shapes are handled: texts starting with "SEGURANCA", texts starting with "{WAY}", and
    // all others, where the transaction time opens the place and the first "." closes it.
    final boolean isSmsSeguranca = smsTextUpper.startsWith("SEGURANCA");
    final boolean isSmsWay = smsTextUpper.startsWith("{WAY}");
    if (isSmsSeguranca) {
      // The place is everything from three characters past the last "/".
      estabelecimento = smsText.substring(smsText.lastIndexOf("/") + 3);
    } else if (!isSmsWay) {
      final String horaSms = extractTime(smsText);
      if (horaSms != null)
        parsingText = smsText.replace(horaSms, "[");
      else parsingText = smsText;
      // "$" becomes "RS" here, so "R$ 25,90" reads "RRS 25,90" and the "RS " pattern of
      // findAmountText still matches inside it.
      parsingText = parsingText.replace(".", "]").replace("$", "RS");
    } else {
      final String horaSms = extractTime(smsText);
      if (horaSms != null)
        estabelecimento = smsText.substring(smsText.indexOf(horaSms) + 6);
    }
    // For the two prefixed shapes parsingText is the untouched SMS, so the bracket default is
    // replaced below whenever a place was found.
    final SmsTransaction transaction = newTransaction(BANK_SANTANDER, smsText, parsingText);
    if (!TextUtils.isEmpty(estabelecimento))
      transaction.setDescricao(estabelecimento);

    // A found place or a card-network word leads to a card search; every other text is marked as
    // debit.
    if (!TextUtils.isEmpty(estabelecimento) || smsTextUpper.contains("MASTERCARD") || smsTextUpper.contains("VISA")) {
      transaction.setCartaoCredito(findCardFromText(smsText));
    } else {
      transaction.setDebito(true);
    }
    if (transaction.getCartaoCredito() == null) {
      transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 7));
    }
    return transaction;
  }

  private SmsTransaction parseDotted(String smsText) {
    // Every "." opens a bracket and a "]" is appended, so the place runs from the first "." to the
    // end of the text.
    return newTransaction(
        BANK_DOTTED_CATEGORIZED_SMS,
        smsText,
        smsText.replace(".", "[").replace("$", "S") + "]");
  }

  private SmsTransaction parseSicredi(String smsText) {
    // Starts from parseGeneric's result and replaces its description by shape, leaving it empty
    // when no shape matches. Unlike most parsers, it records any exception itself and returns null
    // instead of letting parseByBank handle it.
    try {
      final String smsTextUpper = smsText.toUpperCase();
      String estabelecimento = "";
      SmsTransaction transaction = parseGeneric(smsText);
      if (smsTextUpper.contains("PARC=10")) {
        estabelecimento =
                smsTextUpper.substring(smsTextUpper.indexOf("PARC=10") + 8);
        estabelecimento = estabelecimento.substring(0, estabelecimento.indexOf(", "));
      } else if (smsTextUpper.startsWith("SEGURANCA")) {
        String cardDigits = extractCardDigits(smsTextUpper);
        // Offset 12 skips "FINAL " (six characters), the four digits and two more characters, and
        // the place ends at the next comma.
        estabelecimento = smsTextUpper.substring(smsTextUpper.indexOf("FINAL " + cardDigits) + 12);
        estabelecimento = estabelecimento.substring(0, estabelecimento.indexOf(","));
      } else if (smsTextUpper.contains("LIMITE DISPONIVEL")) {
        // The amount parsed by parseGeneric is formatted back into text so its position can end
        // the place, two characters before it.
        String valorTransacao = NumberUtil.formatAmount(transaction.getValor());
        String cardDigits = extractCardDigits(smsTextUpper);
        transaction.setCartaoCredito(findCardByDigits(cardDigits, smsText));
        // Positions found in the upper-case copy are used on the original text, so the two must
        // align character for character.
        estabelecimento =
                smsText.substring(
                        smsTextUpper.indexOf("FINAL " + cardDigits) + 12, smsText.indexOf(valorTransacao) - 2).trim();
      } else if (smsTextUpper.startsWith("SICREDI")) {
        if (smsTextUpper.startsWith("SICREDI:COMPRA") || smsTextUpper.startsWith("SICREDI: COMPRA")) {
          estabelecimento = smsText.substring(smsText.lastIndexOf(":") + 4, smsText.indexOf("3003") - 2).trim();
        } else if (smsTextUpper.contains("DUVIDAS")) {
          String cardDigits = extractCardDigits(smsTextUpper);
          estabelecimento =
                  smsText.substring(smsTextUpper.indexOf("FINAL " + cardDigits) + 29, smsTextUpper.indexOf("DUVIDAS") - 2)
                          .trim();
        } else {
          String cardDigits = extractCardDigits(smsTextUpper);
          estabelecimento =
                smsText.substring(smsTextUpper.indexOf("FINAL " + cardDigits) + 27, smsTextUpper.indexOf("VALOR") - 2).trim();
        }
      }
      transaction.setDescricao(estabelecimento);
      // Debit keywords override any card found earlier.
      if (smsTextUpper.contains("DEBITO") || smsTextUpper.contains("DÉBITO")) {
        transaction.setDebito(true);
        transaction.setCartaoCredito(null);
      }
      if (transaction.getCartaoCredito() == null && smsTextUpper.contains("SICREDI")) {
        transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 39));
      }
      return transaction;
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return null;
  }

  private SmsTransaction parseCetelem(String smsText) {
    SmsTransaction transaction = null;
    // Texts with this prefix cut the place from six characters past the card digits to two before
    // the amount text; others take it between "Estab." and "R$" and let newTransactionWithValue
    // parse amount and date from the raw text.
    if (smsText.startsWith("Banco Cetelem")) { // BANCO CETELEM
      transaction = new SmsTransaction(BANK_CETELEM, smsText);
      transaction.setData(parseDate(smsText));
      transaction.setValor(parseAmount(smsText));
      transaction.setCartaoCredito(findCardFromText(smsText));
      transaction.setDescricao(smsText.substring(smsText.indexOf(extractCardDigits(smsText)) + 6, smsText.indexOf(findAmountText(smsText)) - 2).trim());
    } else { // COMPRA CETELEM
      String estabelecimento = smsText.substring(smsText.indexOf("Estab.") + 7, smsText.indexOf("R$")).trim();
      transaction = newTransactionWithValue(BANK_CETELEM, estabelecimento, smsText, smsText);
      transaction.setCartaoCredito(findCardFromText(smsText));
    }
    return transaction;
  }

  /**
   * Builds transactions tagged BANK_UNICLASS from the same text shapes as parseItau, then resolves
   * a card from the text but sets no account and no debit flag.
   */
  private SmsTransaction parseInterDebitOrCredit(String smsText) throws Exception {
    String parsingText;
    String estabelecimento = null;

    if (smsText.contains("Local:")) {
      parsingText = smsText;
      parsingText = parsingText.replace("Local: ", "[").replace(". ", "]").replace("$", "S");
      if (!parsingText.contains("]")) {
        parsingText = parsingText.replace(" Consulte", "]");
      }
    } else if (smsText.contains("valor")) {
      parsingText = smsText;
      parsingText = parsingText.replace("- ", "[").replace("valor ", "]").replace("$", "S");
    } else if (smsText.contains("Utilizado") && smsText.contains("limite")) {
      // The place is the span between the first and the last "-", and amount and date are parsed
      // from the untouched text.
      estabelecimento = smsText.substring(smsText.indexOf("-") + 2, smsText.lastIndexOf("-")).trim();
      parsingText = smsText;
    } else {
      // smsText itself is shortened here, so the stored text and the card search below see only
      // the span between the first and last "-".
      smsText = smsText.substring(smsText.indexOf("-"), smsText.lastIndexOf("-"));
      parsingText = smsText.replace("- ", "[").replace("valor ", "]").replace("$", "S");
    }
    estabelecimento = TextUtils.isEmpty(estabelecimento) ? extractBetweenBrackets(parsingText) : estabelecimento;

    final SmsTransaction transaction = new SmsTransaction(BANK_UNICLASS, smsText);
    transaction.setDescricao(estabelecimento);
    transaction.setCartaoCredito(findCardFromText(smsText));
    transaction.setValor(parseAmount(parsingText));
    transaction.setData(parseDate(parsingText));
    return transaction;
  }

  private SmsTransaction parseInter(String smsText) throws Exception {
    SmsTransaction transaction = null;
    // Purchase texts are parsed here; every other text goes through parseGeneric, and both paths
    // share the top-up override at the end.
    if (smsText.contains("voce acaba de comprar")) {
      transaction = new SmsTransaction(BANK_INTER, smsText);
      transaction.setData(parseDate(smsText));
      transaction.setValor(parseAmount(smsText));
      // The first keyword found, in this order, names the payment type; if none is found the type
      // is empty.
      String keywordType = "debito";
      if (!smsText.contains("debito")) {
        if (smsText.contains("débito")) {
          keywordType = "débito";
        } else if (smsText.contains("credito")) {
          keywordType = "credito";
        } else if (smsText.contains("crédito")) {
          keywordType = "crédito";
        } else {
          keywordType = "";
        }
      }
      // All four keywords end in "dito", so any of them leads to a card search, and only a text
      // naming none is marked as debit.
      if (keywordType.endsWith("dito")) {
        transaction.setCartaoCredito(findCardFromText(smsText));
      } else {
        transaction.setDebito(true);
      }
      // The place starts after the keyword and " no " (keyword length plus four) and ends at "o
      // valor de"; with an empty keyword it starts after the first " no ".
      transaction.setDescricao(smsText.substring(smsText.indexOf(keywordType + " no ") + (keywordType.length() + 4), smsText.indexOf("o valor de")).trim());
      if (transaction.getCartaoCredito() == null) {
        transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 11));
      }
    }
    else {
      transaction = parseGeneric(smsText);
    }
    // Applies to both paths and overrides whatever description was parsed.
    if (transaction != null && smsText.contains("Recarga de celular")) {
      transaction.setDescricao("Recarga de celular");
    }
    return transaction;
  }

  private SmsTransaction parsePan(String smsText) {
    // Four-digit finals are tried first, then two-digit ones; if both fail the digits are empty.
    String cardDigits = extractFinalDigits(smsText, false);
    if (TextUtils.isEmpty(cardDigits))
      cardDigits = extractFinalDigits(smsText, true);
    // The place ends at ", no valor" when present, otherwise at " no valor".
    String lastIndexOf = ", no valor";
    if (!smsText.contains(lastIndexOf))
      lastIndexOf = " no valor";
    final SmsTransaction transaction = new SmsTransaction(BANK_PAN, smsText);
    // The start skips "final", the card digits and nine more characters.
    transaction.setDescricao(smsText.substring(smsText.indexOf("final") + cardDigits.length() + 9, smsText.indexOf(lastIndexOf)).trim());
    transaction.setValor(parseAmount(smsText));
    transaction.setData(parseDate(smsText));
    transaction.setCartaoCredito(findCardByDigits(cardDigits, smsText));
    return transaction;
  }

  private SmsTransaction parseBradesco(String smsText) throws Exception {

    // Card texts are cut at the first run of three spaces, or else at "~"; these runs survive
    // because parseByBank does not collapse spaces for this bank.
    if (smsText.contains("BRADESCO CARTOES")) {
      if (smsText.contains("   ")) {
        smsText = smsText.substring(0, smsText.indexOf("   "));
      } else if (smsText.contains("~")) {
        smsText = smsText.substring(0, smsText.indexOf("~"));
      }
    }

    String parsingText;
    parsingText = smsText;
    // "estab.", "NA(O) " and "NO(A) " open the place, and every "de" and "VALOR" becomes "RS" as
    // an amount marker for newTransaction.
    parsingText = parsingText.replace("estab.", "[").replace("de", "RS");
    parsingText = parsingText.replace("VALOR", "RS");
    parsingText = parsingText.replace("NA(O) ", "[").replace("NO(A) ", "[");

    final SmsTransaction transaction = newTransaction(BANK_BRADESCO, smsText, parsingText);
    String smsTextUpper = smsText.toUpperCase();
    if (!smsText.toUpperCase().contains("BRADESCO CARTOES")) {
      // Texts without the card marker are debit and go to a fixed account image id.
      transaction.setDebito(true);
      transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 6));
    } else if (smsTextUpper.contains(" X ")) {
      final String parcelado = smsTextUpper.substring(smsTextUpper.indexOf("VALOR DE "));
      final String qtdeParcelas = parcelado.substring(parcelado.indexOf(" EM ") + 3, parcelado.indexOf(" X ")).trim();
      // A count that does not parse leaves the installments unset and the place still prefixed by
      // its "EM n X " text.
      final Integer parcelas = NumberUtil.parseIntOrNull(qtdeParcelas);
      // Skips "VALOR DE R$" and a space (12 characters) and turns the space after the amount into
      // "]". "VALOR DE R$ 300,00 EM 3 X LOJA." gives "300,00]EM 3 X LOJA.", a count of 3 and,
      // after removing "EM 3 X ", the place "LOJA".
      final String restante = smsText.substring(smsText.indexOf("VALOR DE R$") + 12).replaceFirst(" ", "]");
      // Remove o ponto final, se houver
      final int pontoFinal = restante.endsWith(".") ? 1 : 0;
      String estabelecimento = restante.substring(restante.indexOf("]") + 1, restante.length() - pontoFinal);
      if (parcelas != null) {
        transaction.setParcelas(parcelas);
        estabelecimento = estabelecimento.substring(estabelecimento.indexOf("EM " + parcelas + " X ") + ("EM " + parcelas + " X ").length());
      }
      transaction.setDescricao(estabelecimento);
      transaction.setCartaoCredito(findCardFromText(smsText));
    } else if (!smsTextUpper.contains("NO(A)")) {
      final String restante = smsText.substring(smsText.indexOf("VALOR DE R$") + 12).replaceFirst(" ", "]");
      final int pontoFinal = restante.endsWith(".") ? 1 : 0;
      transaction.setDescricao(restante.substring(restante.indexOf("]") + 1, restante.length() - pontoFinal));
      transaction.setCartaoCredito(findCardFromText(smsText));
    }

    return transaction;
  }

  private SmsTransaction parseC6(String smsText) {
    SmsTransaction transaction = new SmsTransaction(BANK_C6, smsText);
    // The amount is parsed first because the tag branch locates the place right after the
    // formatted amount.
    transaction.setValor(parseAmount(smsText));
    if (smsText.contains("Sua compra no cartão")) {
      if (smsText.contains("   ")) {
        smsText = smsText.substring(0, smsText.indexOf("   "));
      }
      if (smsText.contains("foi aprovada")) {
        // The place runs from the last " em " up to "foi aprovada", or from the first " em " to
        // the end when that phrase is missing.
        transaction.setDescricao(smsText.substring(smsText.lastIndexOf(" em ") + 4, smsText.indexOf("foi aprovada")));
      } else {
        transaction.setDescricao(smsText.substring(smsText.indexOf(" em ") + 4));
      }
      transaction.setCartaoCredito(findCardByDigits(extractCardDigits(smsText), smsText));
    } else if (smsText.contains("C6 Taggy")) {
      String valorTransacao = NumberUtil.formatAmount(transaction.getValor());
      // The place is everything from one character past the amount as formatted by
      // NumberUtil.formatAmount, so it depends on that format matching the SMS.
      transaction.setDescricao(smsText.substring(smsText.indexOf(valorTransacao) + valorTransacao.length() + 1));
      transaction.setDebito(true);
      transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 72));
    } else {
      transaction.setDescricao(smsText.substring(smsText.indexOf("Local:") + 6).trim());
    }
    transaction.setData(parseDate(smsText));
    // A credit keyword repeats the card lookup by final digits on any shape, replacing a card
    // attached earlier.
    if (smsText.contains("credito") || smsText.contains("crédito")) {
      transaction.setCartaoCredito(findCardByDigits(extractCardDigits(smsText), smsText));
    }
    return transaction;
  }

  private SmsTransaction parseCaixa(String smsText) throws Exception {
    String parsingText;
    parsingText = smsText;
    // Purchase phrases and ":" open the place, "R$" and "com " close it, and a doubled "[ [" from
    // adjacent markers collapses into one; the account is set on every path.
    parsingText = parsingText.replace("Compra aprovada", "[");
    parsingText = parsingText.replace("compra aprovada", "[");
    parsingText = parsingText.replace("R$", "]R$");
    parsingText = parsingText.replace(":", "[");
    parsingText = parsingText.replace("com ", "]");
    parsingText = parsingText.replace("$", "S");
    parsingText = parsingText.replace("[ [", "[");

    final SmsTransaction transaction = newTransaction(BANK_CAIXA, smsText, parsingText);
    transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 8));
    return transaction;
  }

  private SmsTransaction parseAgibank(final String smsText) {
    final SmsTransaction transaction = new SmsTransaction(BANK_AGIBANK, smsText);

    String smsTextUpper = smsText.toUpperCase();
    if (smsTextUpper.startsWith("COMPRA APROVADA")) {
      // The place follows the first "em" and a space, with the final character dropped.
      String estabelecimento = smsText.substring(smsText.indexOf("em") + 3);
      estabelecimento = estabelecimento.substring(0, estabelecimento.length() - 1).trim();
      transaction.setDescricao(estabelecimento);
    } else {
      transaction.setDescricao(smsText.substring(smsText.indexOf("Estab.") + 7, smsText.indexOf("Disp:")).trim());
    }

    transaction.setValor(parseAmount(smsText));
    transaction.setData(parseDate(smsText));
    // Debit keywords take precedence; otherwise "DISP:" or a credit keyword triggers a card search
    // by final digits.
    if (smsTextUpper.contains("DÉBITO") || smsTextUpper.contains("DEBITO")) {
      transaction.setDebito(true);
    } else if (smsTextUpper.contains("DISP:") || smsTextUpper.contains("CRÉDITO") || smsTextUpper.contains("CREDITO")) {
      transaction.setCartaoCredito(findCardByDigits(extractCardDigits(smsText), smsText));
    }
    return transaction;
  }

  private SmsTransaction parseBmg(final String smsText) {
    // The place runs from six characters past "Estab" to the character before the last; amount and
    // date come from the raw text.
    String estabelecimento = smsText.substring(smsText.indexOf("Estab") + 6, smsText.length() - 1);
    SmsTransaction transaction = newTransactionWithValue(BANK_BMG, estabelecimento, smsText, smsText);
    transaction.setCartaoCredito(findCardFromText(smsText));

    if (transaction.getCartaoCredito() == null) {
      transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 9));
    }

    return transaction;
  }

  private SmsTransaction parseBrb(String smsText) {
    final SmsTransaction transaction = new SmsTransaction(BANK_BRB, smsText);
    // The place lies between the last "na(o) " and ". Limite"; the card is found by its final
    // digits.
    transaction.setDescricao(smsText.substring(smsText.lastIndexOf("na(o) ") + 6, smsText.indexOf(". Limite")).trim());
    transaction.setValor(parseAmount(smsText));
    transaction.setData(parseDate(smsText));
    transaction.setCartaoCredito(findCardByDigits(extractCardDigits(smsText), smsText));
    return transaction;
  }

  private SmsTransaction parseCarrefour(String smsText) {
    final SmsTransaction transaction = new SmsTransaction(BANK_CARREFOUR, smsText);
    // The place lies between the first " no " and the last "Cartao".
    transaction.setDescricao(smsText.substring(smsText.indexOf(" no ") + 3, smsText.lastIndexOf("Cartao")).trim());
    transaction.setValor(parseAmount(smsText));
    transaction.setData(parseDate(smsText));
    transaction.setCartaoCredito(findCardByDigits(extractCardDigits(smsText), smsText));
    return transaction;
  }

  private SmsTransaction parseBancoDoBrasil(String smsText) throws Exception {
    String parsingText;
    // The amount is found on the raw SMS before any rewriting.
    String amount = findAmountText(smsText);
    parsingText = smsText;
    parsingText = parsingText.replace("Compra em", "[");
    parsingText = parsingText.replace("compra em", "[");
    parsingText = parsingText.replace("realizada em", "[");
    parsingText = parsingText.replace("às", "]");
    // Dots are removed before the amount is deleted because findAmountText matched on a dot-free
    // copy: "R$ 1.234,56" yields "1234,56", which only appears in parsingText once the dots are
    // gone.
    parsingText = parsingText.replace(".", "");
    parsingText = parsingText.replace("$", "S");
    parsingText = parsingText.replace(amount, "");
    // Card words and "às" close the place opened by the purchase phrases.
    parsingText = parsingText.replace("cartao", "]");
    parsingText = parsingText.replace("cartão", "]");
    parsingText = parsingText.replace("Cartão", "]");
    parsingText = parsingText.replace("Cartao", "]");

    String estabelecimento = extractBetweenBrackets(parsingText);
    final SmsTransaction transaction = new SmsTransaction(BANK_BB, smsText);
    // Any "RS" is dropped and the comma becomes a dot; the default "R$0,00" keeps its "R$", so
    // BigDecimal throws and parseByBank returns null.
    transaction.setValor(new BigDecimal(amount.replace("RS", "").replace(",", ".").trim()).doubleValue());
    transaction.setData(parseDate(smsText));

    // Deposits get a fixed description and no card search; other texts are debit exactly when no
    // card is found.
    if (smsText.contains("deposito em conta")) {
      estabelecimento = "Depósito";
    } else {
      transaction.setCartaoCredito(findCardFromText(smsText));
      transaction.setDebito(transaction.getCartaoCredito() == null);
    }
    transaction.setDescricao(estabelecimento);
    if (transaction.getCartaoCredito() == null) {
      transaction.setContaId(findAccountId(ProfileManager.getInstance().getProfileId(), 5));
    }
    return transaction;
  }

  /**
   * Ignora SMS que não devem ser processados como transações.
   *
   * @param smsText Texto do SMS
   * @return Retorna verdadeiro se o texto do SMS deve ser ignorado
   */
  public static boolean isIgnoredSms(String smsText) {
    // Matching runs on the upper-case text, so every phrase is written in capitals; a null or
    // empty text also counts as ignored.
    return
      TextUtils.isEmpty(smsText) ||
      StringUtils.containsAny(smsText.toUpperCase(),
        "FATURA PORTO SEGURO", "LIBERACAO AUTOMATICA DO SEU ANDROID", "SEU INFORME DE RENDIMENTOS", "PENSANDO EM TROCAR O SEU",
        "INV S/BX", "PAGAMENTO REALIZADO EM SEU CARTAO", "ATE O FIM DA SUA FRANQUIA", "WHATSAPP", "NEGOCIAR SEUS DEBITOS",
        "VENHA CONHECER", "OPORTUNIDADE PARA QUI", "SALDO INSUFICIENTE", "BEM-VINDO", "FGTS", "SEU PACOTE INTERNET",
        "SCPC/SERASA", "VISA: GANHE", "SALDO RECARGA", "CODIGO DE ACESSO", "ESTA FECHADA E DISPONIVEL", "SIN INTERESES CON TARJETA",
        "VIVO RECADO", "SEU PLANO AGORA", "PARTICIPE AGORA", "CODIGO DE REDEFINICAO", "NAO APROVADA", "INSIRA O CODIGO",
        "CODIGO DE AUTORIZACAO", "TOTAL DA FATURA DO SEU", "SENHA FOI ALTERADA", "SENHA ALTERADA", "SEU CADASTRO FOI REALIZADO",
        "ATUALIZACAO DO TERMO", "OPORTUNIDADE NEGOCIAL", "BOLETO(S) ELETRONICO(S)", "NO MES DO SEU ANIVERSARIO", "NAO FOI POSSIVEL",
        "PODERIA AVALIAR", "COMPRAS NA INTERNET", "CASO NAO TENHA SOLICITADO",
        "SEU SALDO E DE", "O SALDO DE SUA CONTA CORRENTE",
        "TOT DISP", "VC TEM ATE", "TIM CONTROLE", "TOTAL DISP");
  }

  @Nullable
  @WorkerThread
  public Despesa processSmsMessage(final @NonNull String message, final boolean realTime) {
    // parseSms returns null for ignored, unknown or zero-value texts, and then nothing is created.
    final SmsTransaction transaction = parseSms(message);
    if (transaction != null) {
      if (Prefs.getBoolean("EFETIVAR_DESPESAS_FIXAS_SMS_NOTIFICACAO", true)) {
        // Matching uses the first day of the transaction's month, or of the current month when no
        // date was parsed; findExpenseByValue receives that day with the parsed value and
        // description.
        final LocalDate date = (transaction.getData() != null) ? LocalDate.fromDateFields(transaction.getData()).withDayOfMonth(1) : LocalDate.now().withDayOfMonth(1);
        final Despesa despesa = DespesaUtilities.findExpenseByValue(transaction.getValor(), date, transaction.getDescricao());
        if (despesa != null) {
          // The built expense is passed only to the notification and is never returned.
          final Despesa possibleExpense = DespesaUtilities.buildExpense(
              transaction.getDescricao(), transaction.getValor(), transaction.getContaId(),
              Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? message : null,
              null, transaction.getCartaoCredito(), true); // Apenas para mostrar em notificação

          // An already effected expense with the ignore preference on produces only an
          // informational notification, and null is returned.
          if (despesa.isEfetivada() && Prefs.getBoolean("IGNORAR_DESPESAS_FIXAS_SMS_NOTIFICACAO", false)) {
            FirebaseCrashlytics.getInstance().log("Notificação de SMS ignorada para despesa fixa.");
            postToMainThread(() -> NotificationManager.getInstance().showIgnoredFixedExpense(
                App.getInstance(), despesa, possibleExpense));
            return null;
          } else {
            // Otherwise the matched expense is returned, and the notification reports a changed
            // value when the inequality check holds and an effected expense when it does not.
            postToMainThread(() -> {
              if (despesa.getValor() != transaction.getValor()) {
                NotificationManager.getInstance().showFixedExpenseValueChanged(App.getInstance(), despesa, transaction.getValor());
              } else {
                NotificationManager.getInstance().showFixedExpenseEffected(App.getInstance(), despesa);
              }
            });
          }
          return despesa;
        }
      }

      // Without a match, or with matching turned off, the normal creation path runs.
      return createExpense(transaction, realTime);
    }
    return null;
  }

  /**
   * Processa uma transação de SMS e verifica se essa deve ser inserida como despesa ou notificar
   * ao usuário sobre uma transação de SMS sobre uma ação que não seja uma despesa. A notificação é
   * gerada apenas condicionada ao uso em tempo real.
   *
   * @param transaction Transação a ser processada
   * @param realTime    Indica se essa transação está sendo criada em tempo real a partir da
   *                    inserção de um SMS ou está sendo criada em um processamento em lote
   *                    (importação de SMS).
   * @return Retorna verdadeiro se essa transação indica que não é uma despesa. Faça uma consulta
   * dessa informação para saber se deve processar a transação inserindo uma despesa ou não.
   */
  public boolean notifyNonExpense(SmsTransaction transaction, boolean realTime) {
    // The checks run in this order on the upper-case text, so a "COMPRA RS" purchase that also
    // mentions a withdrawal or transfer word still counts as an expense.
    final String text = transaction.getTexto().toUpperCase();

    if (text.contains("COMPRA RS")) {
      return false;
    } else if (text.contains("SAQUE")) {
      // Deixa o usuário ver mas não gera despesa
      if (realTime) {
        // Notifications fire only in real time, so batch imports get just the boolean; the body
        // carries the upper-case SMS only when SALVAR_TEXT_SMS_NOT_OBS is on.
        postToMainThread(
            () ->
                NotificationManager.getInstance()
                    .showTransactionNotification(
                        App.getInstance(),
                        "SAQUE " + transaction.getDescricao(),
                        transaction.getValor(),
                        transaction.getContaId(),
                        !Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false)
                            ? null
                            : text));
      }
      return true;
    } else if (text.contains("RECARGA DE")) {
      if (realTime) {
        postToMainThread(
            () ->
                NotificationManager.getInstance()
                    .showTransactionNotification(
                        App.getInstance(),
                        "RECARGA CELULAR",
                        transaction.getValor(),
                        transaction.getContaId(),
                        !Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false)
                            ? null
                            : text));
      }
      return true;
    } else if (text.contains(" TED ")
        || text.contains(" TED,")
        || text.contains(" DOC,")
        || text.contains(" DOC ")
        || text.contains("PAGAMENTO DE BOLETO")
        || text.contains("AGENDADO")
        || text.contains("TRANSF.")
        || text.contains("TRANSFERENCIA")
        || text.contains("TRANSFERÊNCIA")
        || text.contains("PIX RECEBIDO")
        || text.contains(" PIX ")
        || text.contains(" DOC/TED ")) {
      // Transfers, bill payments, scheduled items and Pix share one notification with a generic
      // title.
      if (realTime) {
        postToMainThread(
            () ->
                NotificationManager.getInstance()
                    .showTransactionNotification(
                        App.getInstance(),
                        App.getInstance().getString(R.string.nova_transacao),
                        transaction.getValor(), transaction.getContaId(),
                        !Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false)
                            ? null
                            : text));
      }
      return true;
    }
    return false;
  }

  @Nullable
  @WorkerThread
  public Despesa createExpense(@NonNull SmsTransaction transaction, boolean realTime) {
    // Transações que não são despesas apenas geram notificação
    if (notifyNonExpense(transaction, realTime)) return null;

    final Despesa despesa;
    // With QUESTIONAR_IMPORTACAO off, the expense is created and saved at once and, in real time,
    // notified. With it on, real-time texts go through saveExpense with a final false argument and
    // a detailed notification, while batch runs create nothing and return null.
    if (!Prefs.getBoolean("QUESTIONAR_IMPORTACAO", false)) {
      despesa = DespesaUtilities.createExpenseAndSave(
          transaction.getDescricao(), transaction.getValor(), transaction.getContaId(),
          Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? transaction.getTexto() : null,
          null, transaction.getCartaoCredito(), transaction.getData(), transaction.getParcelas(), true);
      if (despesa != null && realTime)
        postToMainThread(() -> NotificationManager.getInstance().showSmsExpenseNotification(App.getInstance(), despesa));
    } else if (realTime) {
      despesa = DespesaUtilities.saveExpense(
          transaction.getDescricao(), transaction.getValor(), transaction.getContaId(),
          Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? transaction.getTexto() : null,
          null, transaction.getCartaoCredito(), transaction.getData(), transaction.getParcelas(), true, false);
      if (despesa != null)
        postToMainThread(
            () ->
                NotificationManager.getInstance()
                    .showTransactionNotificationDetailed(
                        App.getInstance(), "", transaction.getValor(),
                        transaction.getContaId(),
                        Prefs.getBoolean("SALVAR_TEXT_SMS_NOT_OBS", false) ? transaction.getTexto() : null,
                        despesa, null));
    } else {
      despesa = null;
    }
    return despesa;
  }

  @Nullable
  public SmsTransaction parseByBank(@Bank int bank, @NonNull String text) {
    if (TextUtils.isEmpty(text))
      return null;

    try {
      // The database update check runs before any parser or lookup.
      DatabaseUpdater.updateDatabaseIfNeeded();
      // Currency markers are normalized without upper-casing; spaces are collapsed for every bank
      // except BANK_BRADESCO, whose parser cuts card texts at triple spaces.
      text = SmsHandler.normalizeSms(text, false, bank != BANK_BRADESCO);
      switch (bank) {
        case BANK_GENERICO:
          return parseGeneric(text);
        case BANK_BB:
          return parseBancoDoBrasil(text);
        case BANK_BRADESCO:
          return parseBradesco(text);
        case BANK_C6:
          return parseC6(text);
        case BANK_CAIXA:
          return parseCaixa(text);
        case BANK_CARREFOUR:
          return parseCarrefour(text);
        case BANK_DOTTED_CATEGORIZED_SMS:
          return parseDotted(text);
        case BANK_BRB:
          return parseBrb(text);
        case BANK_COLOMBIA:
          return parseColombiaBank(text);
        case BANK_AGIBANK:                return parseAgibank(text);
        case BANK_CETELEM:                return parseCetelem(text);
        case BANK_CREDICARD:              return parseCredicard(text);
        case BANK_INTER:                  return parseInter(text);
        case BANK_UNICLASS:               return parseInterDebitOrCredit(text);
        case BANK_ITAU:                   return parseItau(text);
        case BANK_ORIGINAL_DEBIT:         return parseOriginalDebit(text);
        case BANK_BMG:                    return parseBmg(text);
        case BANK_ELO:                    return parseElo(text);
        case BANK_PAG:                    return parsePag(text);
        case BANK_PAN:                    return parsePan(text);
        case BANK_SANTANDER:              return parseSantander(text);
        case BANK_SICREDI:                return parseSicredi(text);
        case BANK_HSBC:                   return parseHsbc(text);
        case BANK_PAO_ACUCAR:             return parsePaoAcucar(text);
        case BANK_PORTO_SEGURO:           return parsePortoSeguro(text);
        case BANK_PAGSEGURO:              return parsePagSeguro(text);
        case BANK_SAFRA:                  return parseSafra(text);
        // Any other id yields null.
        default:                          return null;
      }
    } catch (Exception e) {
      // Caso dê uma exceção mas seja relacionado a dinheiro, reenvia para o Firebase
      if (!TextUtils.isEmpty(text) && StringUtils.containsAny(text.toLowerCase(), "$", "compra", "no valor", "gastou"))
        FirebaseCrashlytics.getInstance().recordException(new Exception("Erro: " + e.getMessage() + ". SMS: " + text, e.getCause()));
    }
    // Every parser exception ends here with null, so callers never receive it.
    return null;
  }

  @Nullable
  @WorkerThread
  public SmsTransaction parseSms(@NonNull String text) {
    // Ignored texts never reach a parser.
    if (isIgnoredSms(text))
      return null;

    String textUpper = text.toUpperCase();
    SmsTransaction transaction = null;
    try {
      // Keywords are tested in a fixed order and the first hit picks the format, so specific
      // markers must come before broad ones: "ITAUCARD" is tested before "ITAU", and the
      // two-letter "BB" is tried only after every longer marker.
      if (textUpper.contains("TRANSF. DE")) {
        transaction = parseByBank(BANK_GENERICO, text);
      } else if (StringUtils.containsAny(textUpper, "ITAUCARD", "NO SEU PERSON")) {
        transaction = parseByBank(BANK_CREDICARD, text);
      } else if (textUpper.startsWith("BANCO SAFRA")) {
        transaction = parseByBank(BANK_SAFRA, text);
      } else if (textUpper.contains("SMS ORIGINAL") ||
          textUpper.contains("MC DEBITO") || textUpper.contains("MC GOLD")) {
        transaction = parseByBank(BANK_ORIGINAL_DEBIT, text);
      } else if (textUpper.contains("CETELEM")) {
        transaction = parseByBank(BANK_CETELEM, text);
      } else if (!text.contains("EMPRESAS") && (textUpper.contains("ITAU") || textUpper.contains("PERSONNALITE"))) {
        transaction = parseByBank(BANK_ITAU, text);
      } else if (textUpper.contains("UNICLASS")) {
        transaction = parseByBank(BANK_UNICLASS, text);
      } else if (textUpper.contains("C6 BANK")) {
        transaction = parseByBank(BANK_C6, text);
      } else if (textUpper.contains("SANTANDER")) {
        transaction = parseByBank(BANK_SANTANDER, text);
      } else if (textUpper.contains("BRADESCO")) {
        transaction = parseByBank(BANK_BRADESCO, text);
      } else if (textUpper.contains("PERSON") || textUpper.contains("CREDICARD")) {
        transaction = parseByBank(BANK_CREDICARD, text);
      } else if (textUpper.contains("CAIXA")) {
        transaction = parseByBank(BANK_CAIXA, text);
      } else if (textUpper.contains("HSBC")) {
        transaction = parseByBank(BANK_HSBC, text);
      } else if (textUpper.contains("PORTO")) {
        transaction = parseByBank(BANK_PORTO_SEGURO, text);
      } else if (textUpper.contains("PAGSEGURO")) {
        transaction = parseByBank(BANK_PAGSEGURO, text);
      } else if (textUpper.contains("BMG")) {
        transaction = parseByBank(BANK_BMG, text);
      } else if (textUpper.contains("BANCO INTER")) {
        transaction = parseByBank(BANK_INTER, text);
      } else if (textUpper.contains("PAG!:")) {
        transaction = parseByBank(BANK_PAG, text);
      } else if (textUpper.contains("BANCO PAN")) {
        transaction = parseByBank(BANK_PAN, text);
      } else if (textUpper.contains("AGIBANK")) {
        transaction = parseByBank(BANK_AGIBANK, text);
      } else if (textUpper.contains(" ELO ")) {
        transaction = parseByBank(BANK_ELO, text);
      } else if (textUpper.contains("PAO ACUCAR")) {
        transaction = parseByBank(BANK_PAO_ACUCAR, text);
      } else if (textUpper.startsWith("BRB")) {
        transaction = parseByBank(BANK_BRB, text);
      } else if (textUpper.contains("SICREDI") || textUpper.startsWith("SEGURANCA:")) {
        transaction = parseByBank(BANK_SICREDI, text);
      } else if (textUpper.contains("CARREFOUR")) {
        transaction = parseByBank(BANK_CARREFOUR, text);
      } else if (textUpper.contains("SEM PARAR") ||
          textUpper.contains("UNICARD") || textUpper.contains("CITI") ||
          textUpper.contains("BANRISUL") || textUpper.contains("BANESE") || textUpper.contains("CREDICARD") ||
          textUpper.contains("BANESCARD") || textUpper.contains("LUIZA PREF MC NAC") ||
          textUpper.contains("BANESTE") || textUpper.contains("HIPERCARD") ||
          textUpper.contains("CARTAO PAN FINAL") || textUpper.contains("PAN ") || textUpper.contains("TRIGG") ||
          textUpper.contains("ICONTA") ||
          textUpper.contains("COMPRA APROVADA") || textUpper.contains("PRE-AUTORIZACAO ") ||
          textUpper.contains("COMPRA RS") || textUpper.contains("RECARGA DE") ||
          textUpper.contains("CECRED") || textUpper.contains("ORIGINAL") || textUpper.contains("DINERS") ||
          textUpper.contains("IPIRANGA") ||
          textUpper.contains("VOCÊ RECEBEU") || text.contains("EMPRESAS")) {
        transaction = parseByBank(BANK_GENERICO, text);
      } else if (textUpper.contains("BANCOLOMBIA") ||
          textUpper.contains("BANAMEX") || textUpper.contains("BAC") || textUpper.contains("CREDOMATIC") ||
          textUpper.contains("BBVA") || textUpper.contains("SPENT") || textUpper.contains("HDFBANK") ||
          textUpper.contains("BIMOVIL") || textUpper.contains("VIVO MOVEL")
      ) {
        transaction = parseByBank(BANK_COLOMBIA, text);
        // This keyword also gets a fixed description, replacing the parsed first word.
        if (transaction != null && textUpper.contains("VIVO MOVEL")) {
          transaction.setDescricao("Vivo Movel");
        }
      } else if (textUpper.contains("BB")) {
        transaction = parseByBank(BANK_BB, text);
      } else {
        transaction = null;
      }

      // A zero amount, including the "R$0,00" default of findAmountText, drops the result.
      // Non-expense texts with a description return early without a card search; notifyNonExpense
      // gets realTime false here, so it only classifies and never notifies.
      if (transaction != null) {
        if (transaction.getValor() == 0) {
          return null;
        } else {
          // Saque, recarga, transferências etc. que não devem gerar despesa
          if (notifyNonExpense(transaction, false) && !TextUtils.isEmpty(transaction.getDescricao()))
            return transaction;

          // Non-debit transactions still without a card get one last search: first by the whole
          // text as external id, then by the first active card of the current month whose name
          // appears in the SMS.
          if (!transaction.isDebito() && transaction.getCartaoCredito() == null) {
            CartoesCredito credito = new CartoesCredito();
            try {
              CartaoCredito card = credito.findByExternalId(ProfileManager.getInstance().getProfileId(), text);
              if (card == null) {
                FiltroCartaoCredito filtro = new FiltroCartaoCredito();
                // The filter spans the first to the last day of the current month.
                filtro.setStartDate(LocalDate.now().withDayOfMonth(1).toDate());
                filtro.setEndDate(LocalDate.now().dayOfMonth().withMaximumValue().toDate());
                filtro.setShowActive(true);
                for (CartaoCredito cartao : credito.listar(filtro)) {
                  if (text.contains(cartao.getNome())) {
                    card = cartao;
                    break;
                  }
                }
              }
              if (card != null) {
                transaction.setCartaoCredito(card);
              }
            } catch (Exception e) {
              FirebaseCrashlytics.getInstance().recordException(e);
            } finally {
              credito.dispose();
            }
          }
        }
      }
    } catch (final Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
    return transaction;
  }

  private void postToMainThread(Runnable runnable) {
    // NotificationManager calls run on the thread of the application's Handler rather than on the
    // worker thread that parsed the SMS.
    App.getInstance().getHandler().post(runnable);
  }

  private static SmsTransaction newTransaction(int flags, String originalText, String parsingText) {
    return newTransactionWithValue(flags, null, originalText, parsingText);
  }

  private static SmsTransaction newTransactionWithValue(int flags, String establishment, String originalText, String parsingText) {
    SmsTransaction transaction = new SmsTransaction(flags, originalText);
    // A non-empty establishment takes precedence over the bracket text.
    transaction.setDescricao(TextUtils.isEmpty(establishment) ? extractBetweenBrackets(parsingText) : establishment);
    // "R$", "$", "RS" and every remaining "S" are removed and the comma turned into a dot, so "RS
    // 10,00" becomes "10.00" and then 10.0; any other leftover character makes BigDecimal throw to
    // the caller.
    transaction.setValor(new BigDecimal(findAmountText(parsingText).replace("R$", "").replace("$", "").replace("RS", "").replace("S", "").replace(",", ".").trim()).doubleValue());
    transaction.setData(parseDate(parsingText));
    return transaction;
  }

  /**
   * Procura o valor em reais no texto
   *
   * @param text String com o texto pesquisado
   * @return retorna o valor encontrado
   */
  public static String findAmountText(final String text) {
    Pattern p;
    Matcher m;
    String valorStr;

    // Four patterns are tried in order and the first match wins: "RS n,nn", "S n,nn" and a bare
    // "n,nn" on a copy with every dot removed, then a dot-decimal "n.nn" on the original. The
    // first three require the comma part, so "RS 1.234,56" matches as "RS 1234,56" while "10.5"
    // only matches the last pattern.
    p = Pattern.compile("(RS [0-9]+(,[0-9]+))");
    m = p.matcher(text.replaceAll("\\.", ""));
    if (m.find()) {
      valorStr = m.group();
    } else {
      valorStr = null;
    }

    if (valorStr == null) {
      p = Pattern.compile("(S [0-9]+(,[0-9]+))");
      m = p.matcher(text.replaceAll("\\.", ""));
      if (m.find()) {
        valorStr = m.group();
      }
    }


    if (valorStr == null) {
      p = Pattern.compile("([0-9]+(,[0-9]+))");
      m = p.matcher(text.replaceAll("\\.", ""));
      if (m.find()) {
        valorStr = m.group();
      }
    }

    if (valorStr != null) {
      return valorStr;
    }

    p = Pattern.compile("([0-9]+([.][0-9]+))");
    m = p.matcher(text);
    if (m.find()) {
      return m.group();
    }

    // With no match at all, this default parses to zero.
    return "R$0,00";
  }

  public static double parseAmount(String text) {
    // Markers are stripped in the order RS, R$, $, S and the comma becomes a dot: "RS 1234,56"
    // gives 1234.56, and the "R$0,00" default gives 0.0.
    return new BigDecimal(findAmountText(text).replace("RS", "").replace("R$", "").replace("$", "").replace("S", "").replace(",", ".").trim()).doubleValue();
  }

  /**
   * Normaliza a mensagem devido ao fato de que as operadoras mandam SMS de locais internacionais mudando o caractere do
   * símbolo da moeda.
   *
   * @param text texto do SMS
   * @return Texto normalizado
   */
  public static String normalizeSms(String text, boolean toUpper, boolean removeDoubleSpaces) {
    // Null or empty text becomes the empty string.
    if (TextUtils.isEmpty(text))
      return "";
    if (toUpper)
      text = text.toUpperCase();
    // " US " and " U$ " are rewritten only when spaces surround them.
    text = text.replace(" US ", " R$ ").replace(" U$ ", " R$ ");
    // The symbol from NumberUtil.getCurrencySymbol is also mapped to "R$" when it differs.
    if (!NumberUtil.getCurrencySymbol().equals("R$"))
      text = text.replace(NumberUtil.getCurrencySymbol(), "R$");
    // Trimming and collapsing each run of spaces to one happen only when removeDoubleSpaces is
    // set.
    return removeDoubleSpaces ? text.trim().replaceAll(" +", " ") : text;
  }

  public static Long findAccountId(int idUsuario, int iconeBanco) {
    // Returns what findContaIdByImage gives for the profile and image id, or null when the lookup
    // throws; the DAL object is disposed on every path.
    Contas contas = new Contas();
    try {
      return contas.findContaIdByImage(idUsuario, iconeBanco);
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      //noinspection ConstantConditions
      contas.dispose();
    }
    return null;
  }

  public static CartaoCredito findCardFromText(String text) {
    CartoesCredito credito = new CartoesCredito();
    CartaoCredito cartaoCredito = null;
    try {
      // Searches by the four final digits with the first day of the current month as reference
      // date, then by the whole text as external id; when the text has no final digits the digit
      // search receives an empty string.
      String digitosCartao = extractCardDigits(text);
      cartaoCredito = credito.findByCard(ProfileManager.getInstance().getProfileId(), digitosCartao, LocalDate.now().withDayOfMonth(1).toDate());
      if (cartaoCredito == null) {
        cartaoCredito = credito.findByExternalId(ProfileManager.getInstance().getProfileId(), text);
      }
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      //noinspection ConstantConditions
      credito.dispose();
    }
    return cartaoCredito;
  }

  public static CartaoCredito findCardByDigits(String digits, String externalId) {
    // Same two-step search as findCardFromText, but with caller-given digits (callers also pass
    // labels such as "VISA") and today as reference date; every caller here passes the SMS text as
    // external id.
    CartoesCredito credito = new CartoesCredito();
    try {
      CartaoCredito card = credito.findByCard(ProfileManager.getInstance().getProfileId(), digits, LocalDate.now().toDate());
      if (card == null) {
        card = credito.findByExternalId(ProfileManager.getInstance().getProfileId(), externalId);
      }
      return card;
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      //noinspection ConstantConditions
      credito.dispose();
    }
    return null;
  }

  public static CartaoCredito findCardByName(String name, String externalId) {
    // Looks up by name through findByNumber, then by external id; exceptions are recorded and give
    // null.
    CartoesCredito credito = new CartoesCredito();
    try {
      CartaoCredito card = credito.findByNumber(ProfileManager.getInstance().getProfileId(), name);
      if (card == null) {
        card = credito.findByExternalId(ProfileManager.getInstance().getProfileId(), externalId);
      }
      return card;
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      //noinspection ConstantConditions
      credito.dispose();
    }
    return null;
  }

  public static CartaoCredito findCardByType(CartaoCredito.Tipo tipo, String externalId) {
    // Looks up the profile's card of the given type as of today, then by external id; exceptions
    // are recorded and give null.
    CartoesCredito credito = new CartoesCredito();
    try {
      CartaoCredito card = credito.findByTipo(ProfileManager.getInstance().getProfileId(), LocalDate.now().toDate(), tipo);
      if (card == null) {
        card = credito.findByExternalId(ProfileManager.getInstance().getProfileId(), externalId);
      }
      return card;
    } catch (Exception e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    } finally {
      //noinspection ConstantConditions
      credito.dispose();
    }
    return null;
  }

  /**
   * Obtém a data de um SMS
   *
   * @param parsingText SMS com a data ou nulo
   * @return retorna a data encontrada ou a data atual
   */
  public static Date parseDate(String parsingText) {
    String data;
    Pattern p;
    Matcher m;

    // The first pattern takes a full date with a 19xx or 20xx year and optional leading zeros,
    // reformatted to dd/MM/yyyy so the fixed substrings below work: "5/3/2024" becomes
    // "05/03/2024".
    p =
        Pattern.compile(
            "(0?[1-9]|[12][0-9]|3[01])/(0?[1-9]|1[012])/((19|20)\\d\\d)");
    m = p.matcher(parsingText);
    if (m.find()) {
      data = String.format(Locale.US, "%02d/%02d/%s", Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), m.group(3));
    } else {
      data = null;
    }

    if (data == null) {
      // Next comes a two-digit-year date with "-", "/" or "." separators and mandatory leading
      // zeros, then a day and month alone.
      p =
          Pattern.compile(
              "(0[1-9]|[12][0-9]|3[01])[-/.](0[1-9]|1[012])[-/.](\\d\\d)");
      m = p.matcher(parsingText);
      if (m.find()) {
        data = m.group();
      }
    }

    if (data == null) {
      p = Pattern.compile("(0[1-9]|[12][0-9]|3[01])[-/.](0[1-9]|1[012])");
      m = p.matcher(parsingText);
      if (m.find()) {
        data = m.group();
      }
    }

    Date parsingDate;
    // The branch is chosen by length: no match gives the current moment, 8 characters ("05/03/24")
    // give 2024 by prefixing "20", 10 give the full year, and the 5-character day-month form takes
    // the current year. Day and month always come from positions 0-1 and 3-4, with the month
    // reduced by one before createCalendar.
    if (data == null) {
      parsingDate = new Date();
    } else if (data.length() == 8) {
      parsingDate = DateUtils
          .createCalendar(
              Integer.parseInt(data.substring(0, 2)),
              Integer.parseInt(data.substring(3, 5)) - 1,
              Integer.parseInt("20" + data.substring(6)))
          .getTime();
    } else if (data.length() == 10) {
      parsingDate = DateUtils
          .createCalendar(
              Integer.parseInt(data.substring(0, 2)),
              Integer.parseInt(data.substring(3, 5)) - 1,
              Integer.parseInt(data.substring(6)))
          .getTime();
    } else {
      parsingDate = DateUtils
          .createCalendar(
              Integer.parseInt(data.substring(0, 2)),
              Integer.parseInt(data.substring(3, 5)) - 1,
              Calendar.getInstance().get(Calendar.YEAR))
          .getTime();
    }
    return parsingDate;
  }

  /**
   * Obtém o aplicativo que está configurado como SMS padrão do sistema.
   *
   * @param context context
   * @return o nome do pacote do aplicativo padrão ou nulo caso não seja possível obter essa informação.
   */
  public static String getDefaultSmsPackage(Context context) {
    Exception ex = null;

    String smsPackage = null;
    // Three sources are tried in turn, each only when the previous one gave nothing: the Telephony
    // API, the "sms_default_application" secure setting and the activity resolving the mms-sms
    // intent type.
    try {
      smsPackage = Telephony.Sms.getDefaultSmsPackage(context);
    } catch (Exception ex2) {
      ex = ex2;
    }

    try {
      if (TextUtils.isEmpty(smsPackage)) {
        smsPackage = Settings.Secure.getString(context.getContentResolver(), "sms_default_application");
      }
    } catch (Exception ex2) {
      ex = ex2;
    }

    try {
      if (TextUtils.isEmpty(smsPackage)) {
        Intent sendIntent = new Intent(Intent.ACTION_MAIN);
        sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendIntent.setType("vnd.android-dir/mms-sms");
        ComponentName componentName = sendIntent.resolveActivity(context.getPackageManager());
        if (componentName != null) {
          smsPackage = componentName.getPackageName();
        }
      }
    } catch (Exception ex2) {
      ex = ex2;
    }

    // Only the last exception seen is kept, and it is recorded only when no source produced a
    // package.
    if (TextUtils.isEmpty(smsPackage) && ex != null) {
      FirebaseCrashlytics.getInstance().recordException(ex);
    }
    return smsPackage;
  }

  public static String extractBetweenBrackets(String message) {
    try {
      // Returns the trimmed text between the first "[" and the first "]". If "]" is missing or
      // comes before "[", substring throws and the catch returns the text from after the first "["
      // to the end; with no "[" the start is 0, so "abc ]" and "abc" both give "abc".
      return message.substring(message.indexOf("[") + 1, message.indexOf("]")).trim();
    } catch (Exception e) {
      return message.substring(message.indexOf("[") + 1).trim();
    }
  }

  /**
   * @param message texto do SMS
   * @return Retorna os últimos quatro digitos do cartão de crédito
   */
  public static String extractCardDigits(String message) {
    // Four-digit form of extractFinalDigits; an empty string means the text has no "FINAL dddd".
    return extractFinalDigits(message, false);
  }

  public static String extractFinalDigits(String message, boolean twoDigit) {
    String digitosCartao = "";
    try {
      // Matches "FINAL", one space and exactly two or four digits on the upper-case text, so
      // "final 1234" gives "1234"; the first match wins, and no match leaves the empty default.
      Pattern p = Pattern.compile(twoDigit ? "(FINAL [0-9][0-9])" : "(FINAL [0-9][0-9][0-9][0-9])");
      Matcher m = p.matcher(message.toUpperCase(Locale.getDefault()));
      String digitos;
      if (m.find()) {
        digitos = m.group();
      } else {
        digitos = null;
      }
      if (digitos != null) {
        digitosCartao = digitos.replace("FINAL", "").trim();
      }
    } catch (Exception e) {}
    return digitosCartao;
  }

  public static String extractTime(String message) {
    // procura o horário da transação
    Pattern p = Pattern.compile("([01]?[0-9]|2[0-3]):[0-5][0-9]");
    Matcher m = p.matcher(message);
    String hora;
    hora = m.find() ? m.group() : null;
    return hora;
  }
}

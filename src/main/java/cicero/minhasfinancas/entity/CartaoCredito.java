/*
 * Holds a credit card's stored settings (name, color, brand icon, due and closing days, limit,
 * linked account, card type, attachment ids) together with per-invoice figures and dates that
 * other code fills in, and derives from them the icons and invoice states that screens read. Icons
 * come from two places: setBandeira stores a brand drawable in imgID, while getCircleImageId works
 * out a round logo from tipo, then from keywords in nome, then from the brand, and caches it in
 * imgCircleID until setNome or setTipo clears it. Invoice checks such as isVencidoOuHoje,
 * isPeriodoFechado, isFechada and isExcluido compare today or a given date with dataVencimento and
 * dataFechamento, so callers must set those dates before relying on the checks. dataFaturaAtual is
 * the exception: on first read it defaults to the due day of the current month.
 */
package cicero.minhasfinancas.entity;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cicero.minhasfinancas.R;
import cicero.minhasfinancas.entity.base.EntityBase;
import cicero.minhasfinancas.entity.contracts.DriveAttachment;
import cicero.minhasfinancas.util.date.DateUtils;

import com.google.gson.annotations.Expose;
import com.rits.cloning.Cloner;

import java.util.Date;

import org.joda.time.LocalDate;

public class CartaoCredito extends EntityBase implements DriveAttachment<Integer> {

    @Expose
    private Integer id;
    private double valorFatura;
    @Expose
    private int cor;
    /**
     * -1 means no brand icon has been chosen; while it stays -1 and no logo is found,
     * getDisplayIconId returns -1 as well.
     */
    @Expose
    private int imgID = -1;
    /**
     * -1 is the "not worked out yet" marker for the logo cache. Any other value, however it got
     * here, is returned by getCircleImageId as is, without recomputing.
     */
    @Expose
    private int imgCircleID = -1;
    private boolean faturaFechada;
    /**
     * Read by getDataFaturaAtual, calcularDataVencimento and getProximaFatura to place the due
     * date inside a month.
     */
    @Expose
    private int diaVenciomentoFatura = 5; // Data de vencimento (dia 5 do mês...)
    @Expose
    private int diaFechamentoFatura = 25; // Dia de fechamento da fatura
    private int diaInicio = 25;
    private int diaFim = 25;
    @Expose
    private int diasFechamento = -1;
    private boolean quitado;
    private double valorEmAberto;
    @Expose
    private String nome;
    @Expose
    private boolean vencimentoDiasUteis;
    @Expose
    private String numCartao;
    private int diasAtraso;
    @Expose
    private boolean contaVinculada;
    @Expose
    private Long idConta;
    private double valorUtilizado;
    private double valorPago;
    @Expose
    private int sequence;
    @Expose
    private double limite;
    private Date dataUltimaFatura;

    // Data de vencimento da fatura atual
    private Date dataFaturaAtual;
    // Data de vencimento dentro de um mês
    private Date dataVencimento;
    // Data de fechamento de compras
    private Date dataFechamento;

    private double valorDevido;
    private double valorAcumulado;

    @Expose
    private boolean considerarTextoAlternativo;
    @Expose
    private boolean padrao;

    private Conta conta;

    /**
     * With NONE the type step of getCircleImageId finds no logo, so the name keywords and then the
     * brand decide.
     */
    @Expose
    private Tipo tipo = Tipo.NONE;
    private double saldo;

    //********************** Integração com despesa
    private Despesa despesaAssociada;
    @Expose
    private String pathAttachment;
    @Expose
    private String driveIdAttachment;

    public void ignoreDouble(double v){}

    /**
     * Cloner.deepClone copies the whole object graph, so the copy's Date fields, Conta and Despesa
     * are new objects, and edits to them leave the original card untouched.
     */
    public CartaoCredito duplicate() {
        Cloner cloner = new Cloner();
        return cloner.deepClone(this);
    }

    public int getImageId() {
        return imgID;
    }

    /**
     * Codes 1 to 18 pick a brand drawable; any other code, 0 and negatives included, picks the
     * generic ic_credit_card. getBrandCode reverses this: setBandeira(14) followed by
     * getBrandCode() gives 14, while setBandeira(99) gives 0. The cached circle logo is not reset
     * here, so a logo already worked out from the brand stays until setNome or setTipo runs.
     */
    public void setBandeira(int bandeira) {
        switch (bandeira) {
            case 1: imgID = R.drawable.ic_credit_card_visa; break;
            case 2: imgID = R.drawable.ic_master_card; break;
            case 3: imgID = R.drawable.ic_credit_amex; break;
            case 4: imgID = R.drawable.ic_card_diners_club; break;
            case 5: imgID = R.drawable.ic_card_discover; break;
            case 6: imgID = R.drawable.ic_credit_card_bitcoin; break;
            case 7: imgID = R.drawable.ic_credit_card_paypal; break;
            case 8: imgID = R.drawable.ic_credit_card_wallet; break;
            case 9: imgID = R.drawable.ic_credit_card_western_union; break;
            case 10: imgID = R.drawable.ic_credit_card_skrill; break;
            case 11: imgID = R.drawable.ic_credit_card_two_co; break;
            case 12: imgID = R.drawable.ic_credit_card_world_pay; break;
            case 13: imgID = R.drawable.ic_card_hipercard; break;
            case 14: imgID = R.drawable.ic_card_elo; break;
            case 15: imgID = R.drawable.ic_card_nubank; break;
            case 16: imgID = R.drawable.ic_card_digio; break;
            case 17: imgID = R.drawable.ic_card_neon; break;
            case 18: imgID = R.drawable.ic_card_way; break;
            default: imgID = R.drawable.ic_credit_card;
        }
    }

    public void setImageId(int imagemId) {
        this.imgID = imagemId;
    }

    public int getCircleImageId() {
        // Work happens only while the cache holds -1. The three steps below run in order, and each
        // one runs only if the earlier ones found nothing, so the type beats the name and the name
        // beats the brand.
        if (imgCircleID == -1) {
            if (tipo != null) {
                if (tipo == Tipo.PORTO_SEGURO) {
                    imgCircleID = R.drawable.porto_seguro;
                } else if (tipo == Tipo.NEXT) {
                    imgCircleID = R.drawable.ic_next;
                } else if (tipo == Tipo.NUBANK) {
                    imgCircleID = R.drawable.ic_nubank;
                } else if (tipo == Tipo.TRIGG) {
                    imgCircleID = R.drawable.ic_trigg;
                } else if (tipo == Tipo.INTER) {
                    imgCircleID = R.drawable.ic_intermedium;
                } else if (tipo == Tipo.WAY) {
                    imgCircleID = R.drawable.ic_santander;
                } else if (tipo == Tipo.DIGIO) {
                    imgCircleID = R.drawable.ic_digio;
                } else if (tipo == Tipo.NEON) {
                    imgCircleID = R.drawable.ic_neon;
                } else if (tipo == Tipo.BEBLUE) {
                    imgCircleID = R.drawable.be_blue;
                } else if (tipo == Tipo.CREDICARD) {
                    imgCircleID = R.drawable.ic_credicard;
                } else if (tipo == Tipo.PIC_PAY) {
                    imgCircleID = R.drawable.ic_pic_pay;
                } else if (tipo == Tipo.XP) {
                    imgCircleID = R.drawable.ic_xp;
                } else if (tipo == Tipo.BS2) {
                    imgCircleID = R.drawable.ic_bs2;
                } else if (tipo == Tipo.PAG) {
                    imgCircleID = R.drawable.ic_pag;
                } else if (tipo == Tipo.MERCADO_PAGO) {
                    imgCircleID = R.drawable.ic_mercadopago;
                }
            }
            // The name is lowercased and trimmed, then tested against keywords in order, and the
            // first match wins. For example "Nubank Visa" hits the "visa" test before the "nubank"
            // test and gets the Visa frame, so moving a test changes which logo such names get.
            if (imgCircleID == -1 && !TextUtils.isEmpty(getNome())) {
                String name = nome.toLowerCase().trim();
                // Treats "pag" as a word of its own: the whole name, followed by "!" or a space,
                // or at the end after a space. "cartão pag" matches; "mercado pago" does not, and
                // reaches its own test further down.
                if (name.equals("pag") || name.contains("pag!") || name.contains("pag ") || name.endsWith(" pag")) {
                    imgCircleID = R.drawable.ic_pag;
                } else if (name.contains("trigg")) {
                    imgCircleID = R.drawable.ic_trigg;
                } else if (name.contains("mastercard")) {
                    imgCircleID = R.drawable.ic_master;
                } else if (name.contains("visa")) {
                    imgCircleID = R.drawable.ic_visa_frame;
                } else if (name.contains("next")) {
                    imgCircleID = R.drawable.ic_next;
                } else if (name.contains("itaú") || name.contains("itau") || name.contains("itaucard")) {
                    imgCircleID = R.drawable.ic_itaucard;
                } else if (name.contains("nubank")) {
                    imgCircleID = R.drawable.ic_nubank;
                } else if (name.equals("elo") || name.startsWith("elo ") ||
                        name.contains(" elo ")) {
                    imgCircleID = R.drawable.ic_elo;
                } else if (name.contains("paypal")) {
                    imgCircleID = R.drawable.ic_paypal;
                } else if (name.contains("beblue")) {
                    imgCircleID = R.drawable.be_blue;
                } else if (name.contains("hypercard")) {
                    imgCircleID = R.drawable.ic_hipercard;
                } else if (name.contains("banco inter")) {
                    imgCircleID = R.drawable.ic_intermedium;
                } else if (name.contains("credicard")) {
                    imgCircleID = R.drawable.ic_credicard;
                } else if (name.startsWith("submarino")) {
                    imgCircleID = R.drawable.ic_submarino;
                } else if (name.contains("americanas")) {
                    imgCircleID = R.drawable.ic_americanas;
                } else if (name.contains("c6 bank")) {
                    imgCircleID = R.drawable.ic_c_bank; // by name
                } else if (name.contains("picpay") || name.contains("pic pay")) {
                    imgCircleID = R.drawable.ic_pic_pay;
                } else if (name.contains("banese")) {
                    imgCircleID = R.drawable.ic_banese;
                } else if (name.startsWith("xp")) {
                    imgCircleID = R.drawable.ic_xp;
                } else if (name.contains("c6")) {
                    imgCircleID = R.drawable.ic_c_bank;
                } else if (name.contains("digio")) {
                    imgCircleID = R.drawable.ic_digio;
                } else if (name.contains("bitz")) { // by name
                    imgCircleID = R.drawable.ic_bitz;
                } else if (name.contains("bb") || name.contains("banco do brasil") || name.contains("ourocard")){ // by name
                    imgCircleID = R.drawable.ic_ourocard;
                } else if (name.contains("bmg")) { // by name
                    imgCircleID = R.drawable.ic_bmg;
                } else if (name.contains("caixa")) {
                    imgCircleID = R.drawable.ic_caixa;
                } else if (name.contains("brb")) { // by name
                    imgCircleID = R.drawable.ic_brb;
                } else if (name.contains("santander") || name.contains("way")) {
                    imgCircleID = R.drawable.ic_santander;
                } else if (name.contains("superdigital")) {
                    imgCircleID = R.drawable.ic_superdigital;
                } else if (name.contains("bs2")) {
                    imgCircleID = R.drawable.ic_bs2;
                } else if (name.contains("btg")) {
                    imgCircleID = R.drawable.ic_btg_pactual;
                } else if (name.contains("n26")) {
                    imgCircleID = R.drawable.ic_n26;
                } else if (name.contains("banco pan")) {
                    imgCircleID = R.drawable.ic_banco_pan;
                } else if (name.contains("sofisa")) {
                    imgCircleID = R.drawable.ic_sofisa;
                } else if (name.contains("bradesco")) {
                    imgCircleID = R.drawable.ic_bradesco;
                } else if (name.contains("will bank")) {
                    imgCircleID = R.drawable.ic_will_bank;
                } else if (name.contains("agibank")) {
                    imgCircleID = R.drawable.ic_agibank;
                } else if (name.contains("mercado pago") || name.contains("mercadopago")) {
                    imgCircleID = R.drawable.ic_mercadopago;
                } else if (name.equals("iti") || name.endsWith(" iti") || name.startsWith("iti ")) {
                    imgCircleID = R.drawable.ic_bradesco;
                } else if (getImageId() == R.drawable.ic_card_hipercard || name.contains("hypercard")) {
                    imgCircleID = R.drawable.ic_hypercard;
                }
            }

            // As a last resort the brand gives a logo, but only Visa (code 1) and Mastercard (code
            // 2) have one. Every other brand leaves the cache at -1, so getDisplayIconId falls
            // back to the brand drawable.
            if (imgCircleID == -1) {
                switch (getBrandCode()) {
                    case 1: imgCircleID = R.drawable.ic_visa_frame; break;
                    case 2: imgCircleID = R.drawable.ic_master; break;
                    // outros sem imagem legível em frame...
                }
            }

        }
        return imgCircleID;
    }

    @SuppressLint("NonConstantResourceId")
    public int getBrandCode() {
        // Compares the stored brand drawable with each drawable setBandeira can pick. The generic
        // icon, -1, or any drawable set through setImageId that is not in this list gives 0.
        int icon = getImageId();

        if (R.drawable.ic_credit_card_visa == icon) {
            return 1;
        } else if (R.drawable.ic_master_card == icon) {
            return 2;
        } else if (R.drawable.ic_credit_amex == icon) {
            return 3;
        } else if (R.drawable.ic_card_diners_club == icon) {
            return 4;
        } else if (R.drawable.ic_card_discover == icon) {
            return 5;
        } else if (R.drawable.ic_credit_card_bitcoin == icon) {
            return 6;
        } else if (R.drawable.ic_credit_card_paypal == icon) {
            return 7;
        } else if (R.drawable.ic_credit_card_wallet == icon) {
            return 8;
        } else if (R.drawable.ic_credit_card_western_union == icon) {
            return 9;
        } else if (R.drawable.ic_credit_card_skrill == icon) {
            return 10;
        } else if (R.drawable.ic_credit_card_two_co == icon) {
            return 11;
        } else if (R.drawable.ic_credit_card_world_pay == icon) {
            return 12;
        } else if (R.drawable.ic_card_hipercard == icon) {
            return 13;
        } else if (R.drawable.ic_card_elo == icon) {
            return 14;
        } else if (R.drawable.ic_card_nubank == icon) {
            return 15;
        } else if (R.drawable.ic_card_digio == icon) {
            return 16;
        } else if (R.drawable.ic_card_neon == icon) {
            return 17;
        } else if (R.drawable.ic_card_way == icon) {
            return 18;
        }
        return 0;
    }

    public Long getIdConta() {
        return idConta;
    }

    public String getNumCartao() {
        return numCartao;
    }

    public boolean hasConta() {
        // Both null and 0 count as no linked account. The check reads idConta, not the
        // contaVinculada flag, so the two can disagree.
        return idConta != null && idConta != 0L;
    }

    public Conta getConta() {
        return conta;
    }

    public void setConta(Conta conta) {
        // Keeps idConta in step with the linked object: passing null also clears the id, which
        // makes hasConta false.
        this.conta = conta;
        if (conta != null) {
            setIdConta(conta.getId());
        } else {
            setIdConta(null);
        }
    }

    public double getLimite() {
        return limite;
    }

    public void setLimite(double limite) {
        this.limite = limite;
    }

    public String getNome() {
        return nome;
    }

    public int getCor() {
        return cor;
    }

    public int getDiaFechamentoFatura() {
        // A stored 0 is replaced by day 1 and written back to the field. Other values, negatives
        // or days above 31 included, are returned unchanged.
        if (diaFechamentoFatura == 0)
            diaFechamentoFatura = 1;
        return diaFechamentoFatura;
    }

    public boolean isVencimentoDiasUteis() {
        return vencimentoDiasUteis;
    }

    public boolean isFaturaFechada() {
        return faturaFechada;
    }

    public boolean isContaVinculada() {
        return contaVinculada;
    }

    public boolean isQuitado() {
        return quitado;
    }

    public int getDiaFim() {
        // Same rule as the closing day: a stored 0 becomes 1 and is kept.
        if (diaFim == 0)
            diaFim = 1;

        return diaFim;
    }

    public Tipo getTipo() {
        return tipo;
    }

    /**
     * getEntityId returns the card id, and equals compares cards through it.
     */
    @Override
    public Integer getEntityId() {
        return id;
    }

    public boolean isConsiderarTextoAlternativo() {
        return considerarTextoAlternativo;
    }

    public void setConsiderarTextoAlternativo(boolean considerarTextoAlternativo) {
        this.considerarTextoAlternativo = considerarTextoAlternativo;
    }

    public void setNumCartao(String numCartao) {
        this.numCartao = numCartao;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isPadrao() {
        return padrao;
    }

    public void setPadrao(boolean padrao) {
        this.padrao = padrao;
    }

    public void setNome(String nome) {
        this.nome = nome;
        // A new name can match a different keyword, so the logo cache is cleared and worked out
        // again on the next getCircleImageId call.
        imgCircleID = -1;
    }

    public void setCor(int cor) {
        this.cor = cor;
    }

    public int getDiaInicio() {
        // Same rule as the closing day: a stored 0 becomes 1 and is kept.
        if (diaInicio == 0)
            diaInicio = 1;

        return diaInicio;
    }

    public void setDiaVencimentoFatura(int diaVenciomentoFatura) {
        this.diaVenciomentoFatura = diaVenciomentoFatura;
    }

    /**
     * A card counts as overdue when the current invoice date is before today, something is owed
     * and isFaturaNaoPaga (true once the invoice is paid) is false. For example, valorDevido 0
     * combined with a past date gives false.
     */
    public boolean isVencido() {
        return getValorDevido() != 0 && !isFaturaNaoPaga() && DateUtils.toLocalDate(getDataFaturaAtual())
                .isBefore(LocalDate.now());
    }

    public void setFaturaFechada(boolean faturaFechada) {
        this.faturaFechada = faturaFechada;
    }

    public LocalDate getProximaFatura() {
        LocalDate proximaFatura = DateUtils.toLocalDate(getDataFaturaAtual());
        // Once today has reached dataVencimento, the result moves one month past the current
        // invoice date and is set to the due day. For example, with due day 5, a current invoice
        // on the 5th and today on or after dataVencimento, the result is the 5th of the following
        // month; otherwise the current invoice date itself is returned.
        if (isVencidoOuHoje()) { // garantir que será no próximo mês
            LocalDate proxima = DateUtils.withDayOfMonth(proximaFatura.plusMonths(1), getDiaVencimentoFatura());
            return proxima;
        }
        return proximaFatura;
    }

    public int getDiaVencimentoFatura() {
        return diaVenciomentoFatura;
    }

    public void setDiaFechamentoFatura(int diaFechamentoFatura) {
        this.diaFechamentoFatura = diaFechamentoFatura;
    }

    public void setDiaInicio(int diaInicio) {
        this.diaInicio = diaInicio;
    }

    public double getValorFatura() {
        return valorFatura;
    }

    public void setValorFatura(double valorFatura) {
        this.valorFatura = valorFatura;
    }

    public void setDiaFim(int diaFim) {
        this.diaFim = diaFim;
    }

    public double getValorEmAberto() {
        return valorEmAberto;
    }

    public void setValorEmAberto(double valorEmAberto) {
        this.valorEmAberto = valorEmAberto;
    }

    public void setValorDevido(double valorDevido) {
        this.valorDevido = valorDevido;
    }

    public void setDiasFechamento(int diasFechamento) {
        this.diasFechamento = diasFechamento;
    }

    public void setVencimentoDiasUteis(boolean vencimentoDiasUteis) {
        this.vencimentoDiasUteis = vencimentoDiasUteis;
    }

    public int getDiasFechamento() {
        return diasFechamento;
    }

    public void setQuitado(boolean quitado) {
        this.quitado = quitado;
    }

    public int getDiasAtraso() {
        return diasAtraso;
    }

    public void setDiasAtraso(int diasAtraso) {
        this.diasAtraso = diasAtraso;
    }

    public void setContaVinculada(boolean contaVinculada) {
        this.contaVinculada = contaVinculada;
    }

    public void setSaldo(double saldo) {
        this.saldo = saldo;
    }

    public boolean isComPendencia() {
        // A card has something pending when an expense is linked to it or when isVencido holds,
        // whichever is true first.
        return despesaAssociada != null || isVencido();
    }

    public void setIdConta(Long idConta) {
        this.idConta = idConta;
    }

    public void setValorUtilizado(double valor) {
        this.valorUtilizado = valor;
    }

    public double getLimiteDisponivel() {
        // Plain subtraction with no floor at zero, so using more than the limit gives a negative
        // figure: a limit of 1000 with 1200 used gives -200.
        return getLimite() - getValorUtilizado();
    }

    public void setValorPago(double valorPago) {
        this.valorPago = valorPago;
    }

    public void setTipo(Tipo tipo) {
        this.tipo = tipo;
        // A new type can change the logo, so the cache is cleared just as in setNome.
        imgCircleID = -1;
    }

    public void setDespesaAssociada(Despesa despesaAssociada) {
        this.despesaAssociada = despesaAssociada;
    }

    public void setValorAcumulado(double valorAcumulado) {
        this.valorAcumulado = valorAcumulado;
    }

    public double getValorAcumulado() {
        return valorAcumulado;
    }

    public double getValorPago() {
        return valorPago;
    }

    public double getValorUtilizado() {
        return valorUtilizado;
    }

    public double getSaldo() {
        return saldo;
    }

    public boolean isMesmoMesFatura(Date data) {
        boolean mesmoDia = false;
        // Both month and year must match, so a closing date in one month does not match the same
        // month of another year. Without a closing date the answer is false.
        if (getDataFechamento() != null) {
            LocalDate localFimFatura = DateUtils.toLocalDate(getDataFechamento());
            LocalDate localUltimoFatura = DateUtils.toLocalDate(data);
            mesmoDia = localFimFatura.getMonthOfYear() == localUltimoFatura.getMonthOfYear() &&
                    localFimFatura.getYear() == localUltimoFatura.getYear();
        }
        return mesmoDia;
    }

    public void setDataUltimaFatura(Date dataUltimaFatura) {
        this.dataUltimaFatura = dataUltimaFatura;
    }

    public double getValorDevido() {
        return valorDevido;
    }

    public Date getDataFaturaAtual() {
        // Computed on the first read and then cached. With due day 5 and today the 20th, the
        // result is the 5th of the current month, even though that day has already passed. The
        // cached value is not refreshed when the month turns, until setDataFaturaAtual replaces
        // it.
        if (dataFaturaAtual == null) {
            dataFaturaAtual = DateUtils.withDayOfMonth(LocalDate.now(), getDiaVencimentoFatura())
                    .toDate();
        }
        return dataFaturaAtual;
    }

    public void setDataFaturaAtual(Date dataFaturaAtual) {
        this.dataFaturaAtual = dataFaturaAtual;
    }

    public boolean isVencidoOuHoje() {
        LocalDate hoje = LocalDate.now();
        // True on the due day itself and on every later day. dataVencimento must have been set;
        // isPeriodoFechado checks it for null before calling here.
        LocalDate dataVencimento = DateUtils.toLocalDate(getDataVencimento());
        return hoje.isEqual(dataVencimento) || hoje.isAfter(dataVencimento);
    }

    public LocalDate getLocalDataFaturaAtual() {
        return DateUtils.toLocalDate(getDataFaturaAtual());
    }

    public boolean isFaturaNaoPaga() {
        // True only while something is owed and nothing at all has been paid. Any nonzero
        // valorPago, even a partial one, makes it false: valorDevido 300 with valorPago 0 gives
        // true, and with valorPago 50 gives false.
        return getValorDevido() != 0 && getValorPago() == 0;
    }

    public Date getDataFechamento() {
        return dataFechamento;
    }

    public Date getDataUltimaFatura() {
        return dataUltimaFatura;
    }

    public Date getDataVencimento() {
        return dataVencimento;
    }

    public Date calcularDataVencimento(LocalDate data) {
        // Applies the due day to the month of the given date and returns a new Date each call;
        // unlike getDataFaturaAtual, it caches nothing.
        return DateUtils.withDayOfMonth(data, getDiaVencimentoFatura())
                .toDate();
    }

    public LocalDate getLocalDataUltimaFatura() {
        return DateUtils.toLocalDate(getDataUltimaFatura());
    }

    public void setDataVencimento(Date dataVencimento) {
        this.dataVencimento = dataVencimento;
    }

    public void setDataFechamento(Date dataFechamento) {
        this.dataFechamento = dataFechamento;
    }

    public int getDisplayIconId() {
        // Prefers the round logo and falls back to the brand drawable when no logo was found. The
        // second getCircleImageId call reads the cache filled by the first.
        if (getCircleImageId() == -1) {
            return getImageId();
        }
        return getCircleImageId();
    }

    /**
     * getTipoForId maps each id back to the type declared with it.
     */
    public enum Tipo {
        NUBANK(1),
        DIGIO(2),
        NEXT(3),
        NEON(4),
        WAY(5), // Santander
        PORTO_SEGURO(6),
        INTER(7),
        TRIGG(8),
        BEBLUE(9),
        CREDICARD(10),
        PIC_PAY(11),
        XP(12),
        BS2(13),
        PAG(14),
        SICREDI_X(15),
        MERCADO_PAGO(16),
        BTG(17),
        NONE(-1);
        /**
         * Numeric code of the type. getTipoForId maps codes back through its own switch, so any
         * new constant needs a matching case there, or its code will map to NONE.
         */
        private int id;

        Tipo(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public static Tipo getTipoForId(int id){
            // Codes that are not listed, such as 0, 99 or NONE's own -1, all give NONE, never
            // null.
            Tipo tipo;
            switch (id){
                case 1:
                    tipo = NUBANK;
                    break;
                case 2:
                    tipo = DIGIO;
                    break;
                case 3:
                    tipo = NEXT;
                    break;
                case 4:
                    tipo = NEON;
                    break;
                case 5:
                    tipo = WAY;
                    break;
                case 6:
                    tipo = PORTO_SEGURO;
                    break;
                case 7:
                    tipo = INTER;
                    break;
                case 8:
                    tipo = TRIGG;
                    break;
                case 9:
                    tipo = BEBLUE;
                    break;
                case 10:
                    tipo = CREDICARD;
                    break;
                case 11:
                    tipo = PIC_PAY;
                    break;
                case 12:
                    tipo = XP;
                    break;
                case 13:
                    tipo = BS2;
                    break;
                case 14:
                    tipo = PAG;
                    break;
                case 15:
                    tipo = SICREDI_X;
                    break;
                case 16:
                    tipo = MERCADO_PAGO;
                    break;
                case 17:
                    tipo = BTG;
                    break;
                default:
                    tipo = NONE;
                    break;
            }
            return tipo;
        }
    }

    /**
     * Equality depends only on id; a card whose id is null (not saved yet) equals only itself.
     * hashCode follows the id.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CartaoCredito) {
            CartaoCredito cartao = (CartaoCredito)o;
            return cartao == this || (getEntityId() != null && getEntityId().equals(cartao.getEntityId()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return getEntityId() == null ? 0 : getEntityId().hashCode();
    }

    @Override
    public String getDriveId() {
        // getDriveId returns whatever was passed to setFileName, and getDriveIdAttachment returns
        // whatever was passed to setMimeType.
        return pathAttachment;
    }

    public String getDriveIdAttachment() {
        return driveIdAttachment;
    }

    @Override
    public void setFileName(String driveId) {
        this.pathAttachment = driveId;
    }

    @Override
    public void setMimeType(String mimeType) {
        this.driveIdAttachment = mimeType;
    }

    public Integer getId() {
        return id;
    }

    /**
     * The card counts as excluded from the month of its exclusion date (read into
     * dataFechamento) onwards.
     */
    public boolean isExcluido(Date data) {
        return getDataFechamento() != null && data != null
                && !DateUtils.toLocalDate(getDataFechamento()).withDayOfMonth(1).isAfter(DateUtils.toLocalDate(data));
    }

    /**
     * The invoice period is closed once today reaches its closing date (kept in dataVencimento).
     */
    public boolean isPeriodoFechado() {
        return getDataVencimento() != null && isVencidoOuHoje();
    }

    public void setFechamentoDiasUteis(Boolean fechamentoDiasUteis) {
        // Stores into the vencimentoDiasUteis flag, with null counting as false.
        setVencimentoDiasUteis(fechamentoDiasUteis != null && fechamentoDiasUteis);
    }

    // Names the card rows, the card statement and the refund dialog use.

    private Date vencimentoOriginal;
    private double juros, encargos;
    private String observacao;
    private int diaFechamentoMensal = -1;

    /** The invoice is closed once today reaches its closing date. */
    public boolean isFechada() {
        // Counts the closing day itself as closed, and is false while no closing date is set.
        // Unlike isPeriodoFechado, which reads dataVencimento, this reads dataFechamento.
        return getDataFechamento() != null && !LocalDate.now().isBefore(DateUtils.toLocalDate(getDataFechamento()));
    }

    /** The month of the invoice the card was loaded for. */
    public LocalDate getMesFatura() {
        // Takes the first date that is set, in this order: the last invoice date, then
        // dataVencimento, then the current invoice date. The last one defaults itself, so the
        // result is not left without a date.
        if (getDataUltimaFatura() != null) {
            return getLocalDataUltimaFatura();
        }
        return getDataVencimento() != null ? DateUtils.toLocalDate(getDataVencimento()) : getLocalDataFaturaAtual();
    }

    /** A new purchase on the open invoice is dated today. */
    public Date getDataLancamento() {
        // Returns a new Date each call, holding the current date and time.
        return new Date();
    }

    public Date getVencimentoOriginal() {
        return vencimentoOriginal;
    }

    public void setVencimentoOriginal(Date vencimentoOriginal) {
        this.vencimentoOriginal = vencimentoOriginal;
    }

    public boolean isVencimentoAlterado() {
        // Compares calendar days only, so two times on the same day are not a change. The result
        // is false unless both the original and the current due date are set.
        return vencimentoOriginal != null && getDataVencimento() != null
                && !DateUtils.toLocalDate(vencimentoOriginal).isEqual(DateUtils.toLocalDate(getDataVencimento()));
    }

    public double getJuros() {
        return juros;
    }

    public void setJuros(double juros) {
        this.juros = juros;
    }

    public double getEncargos() {
        return encargos;
    }

    public void setEncargos(double encargos) {
        this.encargos = encargos;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public int getDiaFechamentoMensal() {
        return diaFechamentoMensal;
    }

    public void setDiaFechamentoMensal(int diaFechamentoMensal) {
        this.diaFechamentoMensal = diaFechamentoMensal;
    }
}

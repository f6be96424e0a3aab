/*
 * Aggregates lists of Gasto and Ganho into totals and percentages. Callers fill allGastos and
 * allGanhos through the setters, then call processar. It resets the derived state with clear,
 * sorts each counted Gasto into one of four status lists, and sums values that the getters read
 * afterwards. Four preference flags decide which status buckets enter valorTotalGastos, and one
 * decides whether a Ganho counts before its date.
 */
package cicero.minhasfinancas.model;

import android.util.Log;

import cicero.minhasfinancas.dal.Preferencias;
import cicero.minhasfinancas.entity.Ganho;
import cicero.minhasfinancas.entity.Gasto;
import cicero.minhasfinancas.entity.TipoGanho;

import java.util.ArrayList;
import java.util.List;

public class Totais {

    /**
     * Boxed so they stay null until the first processar call; afterwards each is a value in
     * percent, with NaN results turned into 0.
     */
    private Double percPagos, percProxVenc, percVenc, percNaoVenc, percSaldo;
    private double valorPagos=0, valorProxVenc=0, valorVenc=0, valorNVence=0, valorTotalGastos=0, valorTotalGanhos=0, valorRestante=0;
    private int qtdeGanhos=0;
    private List<TipoGanho> tipoGanhos = new ArrayList<>();
    private List<Gasto> allGastos = new ArrayList<>();
    /**
     * The four status lists are filled by processar and emptied in place by clear, so a list taken
     * from a getter earlier changes on the next processar call.
     */
    private List<Gasto> allGastosPagos = new ArrayList<>();
    private List<Gasto> allGastosProxVenc = new ArrayList<>();
    private List<Gasto> allGastosVencidos = new ArrayList<>();
    private List<Gasto> allGastosNaoVencidos = new ArrayList<>();
    private List<Ganho> allGanhos = new ArrayList<>();
    /**
     * Field initializers run at construction, so these flags are a snapshot taken then; a later
     * preference change reaches only instances created afterwards.
     */
    boolean vConsiderPagos = Preferencias.getBooleanPreference("CHK_GASTOS_PAGOS", true);
    boolean vConsiderProx = Preferencias.getBooleanPreference("CHK_GASTOS_PROX", true);
    boolean vConsiderVencidos = Preferencias.getBooleanPreference("CHK_GASTOS_VENCIDOS", true);
    boolean vConsiderNaoVencidos = Preferencias.getBooleanPreference("CHK_GASTOS_NAO_VENCIDOS", true);
    boolean contabilizarApenasDepoisReceber =
            Preferencias.getBooleanPreference("CHK_CONTABILIZAR_GANHO_APOS_RECEBER", false);

    public Totais() {}

    public Double getPercPagos() {
        return percPagos;
    }

    public void setPercPagos(Double percPagos) {
        this.percPagos = percPagos;
    }

    public Double getPercProxVenc() {
        return percProxVenc;
    }

    public void setPercProxVenc(Double percProxVenc) {
        this.percProxVenc = percProxVenc;
    }

    public Double getPercVenc() {
        return percVenc;
    }

    public void setPercVenc(Double percVenc) {
        this.percVenc = percVenc;
    }

    public Double getPercNaoVenc() {
        return percNaoVenc;
    }

    public void setPercNaoVenc(Double percNaoVenc) {
        this.percNaoVenc = percNaoVenc;
    }

    public Double getPercSaldo() {
        return percSaldo;
    }

    public void setPercSaldo(Double percSaldo) {
        this.percSaldo = percSaldo;
    }

    public double getValorPagos() {
        return valorPagos;
    }

    public void setValorPagos(double valorPagos) {
        this.valorPagos = valorPagos;
    }

    public double getValorProxVenc() {
        return valorProxVenc;
    }

    public void setValorProxVenc(double valorProxVenc) {
        this.valorProxVenc = valorProxVenc;
    }

    public double getValorVenc() {
        return valorVenc;
    }

    public void setValorVenc(double valorVenc) {
        this.valorVenc = valorVenc;
    }

    public double getValorNVence() {
        return valorNVence;
    }

    public void setValorNVence(double valorNVence) {
        this.valorNVence = valorNVence;
    }

    public double getValorTotalGastos() {
        return valorTotalGastos;
    }

    public void setValorTotalGastos(double valorTotalGastos) {
        this.valorTotalGastos = valorTotalGastos;
    }

    public double getValorTotalGanhos() {
        return valorTotalGanhos;
    }

    public void setValorTotalGanhos(double valorTotalGanhos) {
        this.valorTotalGanhos = valorTotalGanhos;
    }

    public double getValorRestante() {
        return valorRestante;
    }

    public void setValorRestante(double valorRestante) {
        this.valorRestante = valorRestante;
    }

    public int getQtdeGanhos() {
        return qtdeGanhos;
    }

    public void setQtdeGanhos(int qtdeGanhos) {
        this.qtdeGanhos = qtdeGanhos;
    }

    public List<Gasto> getAllGastos() {
        return allGastos;
    }

    public void setAllGastos(List<Gasto> allGastos) {
        this.allGastos = allGastos;
    }

    public List<Gasto> getAllGastosPagos() {
        return allGastosPagos;
    }

    public void setAllGastosPagos(List<Gasto> allGastosPagos) {
        this.allGastosPagos = allGastosPagos;
    }

    public List<Gasto> getAllGastosProxVenc() {
        return allGastosProxVenc;
    }

    public void setAllGastosProxVenc(List<Gasto> allGastosProxVenc) {
        this.allGastosProxVenc = allGastosProxVenc;
    }

    public List<Gasto> getAllGastosVencidos() {
        return allGastosVencidos;
    }

    public void setAllGastosVencidos(List<Gasto> allGastosVencidos) {
        this.allGastosVencidos = allGastosVencidos;
    }

    public List<Gasto> getAllGastosNaoVencidos() {
        return allGastosNaoVencidos;
    }

    public void setAllGastosNaoVencidos(List<Gasto> allGastosNaoVencidos) {
        this.allGastosNaoVencidos = allGastosNaoVencidos;
    }

    public List<Ganho> getAllGanhos() {
        return allGanhos;
    }

    public void setAllGanhos(List<Ganho> allGanhos) {
        this.allGanhos = allGanhos;
    }

    /**
     * Recomputes every derived value from scratch, so calling it again after the input lists
     * change gives fresh totals rather than adding to the old ones.
     */
    public void processar(){

        this.clear();

        // Only items with isSomarTotal enter a bucket, and the else-if chain puts each in exactly
        // one: pago first, even if also overdue, then proximoVencer, then vencido, and the rest to
        // nao vencidos.
        for (int i = 0; i < allGastos.size(); i++) {
            if(allGastos.get(i).isSomarTotal()){
                if(allGastos.get(i).isPago()){
                    valorPagos += allGastos.get(i).getValor();
                    allGastosPagos.add(allGastos.get(i));

                } else if(allGastos.get(i).isProximoVencer()){
                    valorProxVenc += allGastos.get(i).getValor();
                    allGastosProxVenc.add(allGastos.get(i));

                } else if(allGastos.get(i).isVencido()){
                    valorVenc += allGastos.get(i).getValor();
                    allGastosVencidos.add(allGastos.get(i));

                } else {
                    valorNVence += allGastos.get(i).getValor();
                    allGastosNaoVencidos.add(allGastos.get(i));
                }
            }
        }

        // The flags only filter valorTotalGastos; the buckets are still filled. Example: pagos 100
        // and vencidos 40 with CHK_GASTOS_VENCIDOS off give valorTotalGastos 100 but
        // getTotalGeralGastos 140.
        if(vConsiderPagos){
            valorTotalGastos += valorPagos;
        }

        if(vConsiderProx){
            valorTotalGastos += valorProxVenc;
        }

        if(vConsiderVencidos){
            valorTotalGastos += valorVenc;
        }

        if(vConsiderNaoVencidos){
            valorTotalGastos += valorNVence;
        }

        for (int i = 0; i < allGanhos.size(); i++) {
            if(allGanhos.get(i).isSomarTotal()) {

                // Reduces to: count the Ganho unless the preference is on and isDataPassou is
                // false; the amount summed comes from getValorBonificado.
                if(!contabilizarApenasDepoisReceber || (contabilizarApenasDepoisReceber && allGanhos.get(i).isDataPassou())) {

                    valorTotalGanhos += allGanhos.get(i).getValorBonificado();
                    qtdeGanhos++;
                }
            }
        }

        // Negative when counted Gasto values exceed counted Ganho values; in the example, Ganho
        // total 200 gives 100.
        valorRestante = valorTotalGanhos - valorTotalGastos;

        Log.i("Fim TOTAL", "Finalizado TOTAL!");

        final double TOTAL_GANHOS;
        // A zero Ganho total is replaced by 1 only as the divisor for percSaldo, which then equals
        // valorRestante times 100.
        if(valorTotalGanhos == 0){
            TOTAL_GANHOS = 1;
        } else {
            TOTAL_GANHOS = valorTotalGanhos;
        }

        // Bucket percentages divide by the sum of all four buckets, ignoring the flags; in the
        // example percPagos is about 71.43, percVenc about 28.57, and percSaldo is 100 * 100 / 200
        // = 50.
        final double TOTAL_GERAL_GASTOS = this.getTotalGeralGastos();

        percPagos = (valorPagos / TOTAL_GERAL_GASTOS) * 100d;
        percProxVenc = (valorProxVenc * 100d) / TOTAL_GERAL_GASTOS;
        percVenc = (valorVenc * 100d) / TOTAL_GERAL_GASTOS;
        percNaoVenc = (valorNVence * 100d) / TOTAL_GERAL_GASTOS;
        percSaldo = (valorRestante * 100d) / TOTAL_GANHOS;
        // With no counted Gasto the divisor is 0 and 0 / 0 gives NaN; Double.equals compares bit
        // patterns, so NaN equals NaN here, unlike with ==.
        if(percPagos.equals(Double.NaN))
            percPagos = 0.0;
        if(percProxVenc.equals(Double.NaN))
            percProxVenc = 0.0;
        if(percVenc.equals(Double.NaN))
            percVenc = 0.0;
        if(percNaoVenc.equals(Double.NaN))
            percNaoVenc = 0.0;
        if(percSaldo.equals(Double.NaN))
            percSaldo = 0.0;
    }

    /**
     * Resets only derived values and status lists; the input lists, tipoGanhos and percentages
     * stay, and processar overwrites the percentages afterwards.
     */
    public void clear(){
        allGastosNaoVencidos.clear();
        allGastosVencidos.clear();
        allGastosProxVenc.clear();
        allGastosPagos.clear();
        qtdeGanhos=0;
        valorTotalGastos=0;
        valorVenc=0;
        valorTotalGanhos=0;
        valorRestante=0;
        valorProxVenc=0;
        valorPagos=0;
        valorNVence=0;
    }

    public double getTotalGeralGastos(){
        return valorPagos + valorNVence + valorProxVenc + valorVenc;
    }

    /**
     * Counts only bucketed items, so Gasto entries without isSomarTotal are left out.
     */
    public int getQtdeTotalGastos(){
        return allGastosPagos.size() + allGastosNaoVencidos.size() + allGastosProxVenc.size() + allGastosVencidos.size();
    }

    public List<TipoGanho> getTipoGanhos() {
        return tipoGanhos;
    }

    public void setTipoGanhos(List<TipoGanho> tipoGanhos) {
        this.tipoGanhos = tipoGanhos;
    }
}

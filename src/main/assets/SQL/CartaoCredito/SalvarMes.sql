INSERT OR REPLACE INTO cartao_credito_mes (id_cartao, conta_vinculada, id_conta, mes, ano, limite, dia_venc, dia_fecha, fatura_paga,
                                           attach_path)
VALUES (:id_cartao, :conta_vinculada, nullif(:id_conta, ''), :mes, :ano, :limite, :dia_venc, :dia_fecha, :fatura_paga, :attach_path)

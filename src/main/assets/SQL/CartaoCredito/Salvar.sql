INSERT INTO cartao_credito (id, nome, cor, img_id, num_cartao, id_conta, limite, dia_venc, dia_fecha, conta_vinculada,
                            fechamento_dias_uteis, padrao, tipo, dias_fechamento, text_alt, profile_id, sequence)
VALUES (:id, :nome, :cor, :img_id, :num_cartao, nullif(:id_conta, ''), :limite, :dia_venc, :dia_fecha, :conta_vinculada,
        :fechamento_dias_uteis, :padrao, :tipo, :dias_fechamento, :text_alt, :profile_id, 0)
